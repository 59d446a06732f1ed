// Stand-in for the host IDE: the XML binding annotations, which this stand-in only carries.
package com.intellij.util.xmlb.annotations

annotation class Tag(val value: String)

@Target(AnnotationTarget.PROPERTY_GETTER)
annotation class Property(val surroundWithTag: Boolean = true)
