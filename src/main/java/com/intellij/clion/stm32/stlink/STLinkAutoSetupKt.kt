package com.intellij.clion.stm32.stlink
