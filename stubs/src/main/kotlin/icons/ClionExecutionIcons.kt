// Stand-in for the host IDE: its execution icons; the art is not here, so the icon is blank.
package icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object ClionExecutionIcons {
  @JvmField val DebugTargetController: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
}
