/*
 * Draws a version string and the most recent startup messages over the JVM splash screen image,
 * and also logs each message. All state lives in static fields, so every caller shares one message
 * list and one version string. Each change repaints the whole overlay from that state. close
 * releases the splash window and drops the stored text.
 */
package com.valtanix.browser.desktop.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SplashScreen;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Can be used to output startup messages.
 * 
 */
public class Splash implements Serializable
{
    private static final Logger log = Logger.getLogger(Splash.class);
    /**
     * Only this many of the most recent messages are kept and drawn.
     */
    private static int maxLines = 3;
    private static List<String> lines = new LinkedList<String>();
    private static String splashVersion = "";
    /**
     * This is null when no splash image was configured or there is no display (getSplashScreen
     * throws there), and every render call is then a no-op.
     */
    private static SplashScreen splash = GraphicsEnvironment.isHeadless() ? null : SplashScreen.getSplashScreen();

    public static void setSplashVersion(String splashVersion)
    {
        Splash.splashVersion = splashVersion;
        renderSplashFrame();
    }

    /**
     * With maxLines 3, adding a fourth message removes the first, so the list never holds more
     * than three.
     */
    public static void addMessage(String message)
    {
        log.info(message);
        lines.add(message);
        if (lines.size() > maxLines) {
            lines.remove(0);
        }
        renderSplashFrame();
    }

    public static void clear()
    {
        lines.clear();
        renderSplashFrame();
    }

    private static void renderSplashFrame()
    {
        if (splash != null) {

            Graphics2D g = splash.createGraphics();
            Rectangle bounds = splash.getBounds();
            // The Clear composite erases the previous overlay to transparent so old text does not
            // remain; setPaintMode then restores normal drawing for the text that follows.
            g.setComposite(AlphaComposite.Clear);
            g.fillRect(0, 0, bounds.width, bounds.height);
            g.setPaintMode();
            g.setColor(new Color(128, 129, 132));
            g.setFont(new Font("Arial", Font.PLAIN, 12));
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            FontMetrics fm = g.getFontMetrics();
            int strWidth = fm.stringWidth(splashVersion);
            // Subtracting the measured width right-aligns the version, so its end sits at x 378
            // whatever its length.
            g.drawString(splashVersion, 378 - strWidth, 186);

            // Each message line sits one font height plus 3 pixels below the previous one,
            // starting at y 230.
            int htinc = fm.getHeight() + 3;
            for (int i = 0; i < lines.size(); i++) {
                g.drawString(lines.get(i), 35, 230 + htinc * i);
            }

            // update pushes the drawn overlay to the visible splash window before the graphics
            // context is released.
            splash.update();
            g.dispose();
        }
    }

    public static void close()
    {
        if (splash != null) {
            splash.close();
            splash = null;
        }
        lines = null;
        splashVersion = null;
    }
}
