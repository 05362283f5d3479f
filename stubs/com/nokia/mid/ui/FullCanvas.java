/*
 * Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which no registry serves: a MIDP canvas that
 * covers the whole screen. It only puts the canvas in full-screen mode.
 */
package com.nokia.mid.ui;

/**
 * Commands can be added here, unlike Nokia's class, which throws IllegalStateException.
 */
public abstract class FullCanvas extends javax.microedition.lcdui.Canvas {
  protected FullCanvas() {
    setFullScreenMode(true);
  }
}
