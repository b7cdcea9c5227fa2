package app.license.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JPanel;

public class AntialiasedPanel extends JPanel 
{
    protected boolean antialiased = true;
    protected Image watermark = null;
    
    public AntialiasedPanel() 
    {
        setDoubleBuffered(false);
    }

    /**
     * Hints are set on the given Graphics itself and stay on it after painting. Turning
     * antialiasing off does not clear hints already set.
     */
    protected Graphics applyRenderingHints(Graphics g) 
    {
        if(antialiased && g instanceof Graphics2D) 
        {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        return g;
    }

    /**
     * super.getGraphics() may be null. The instanceof check then skips the hints and null is
     * returned.
     */
    public Graphics getGraphics() 
    {
        return applyRenderingHints(super.getGraphics());
    }
    
    /**
     * Hints are applied at every paint entry point, since each may be handed a different Graphics.
     */
    public void paint(Graphics g) 
    {
        super.paint(applyRenderingHints(g));
    }

    protected void paintBorder(Graphics g) 
    {
        super.paintBorder(applyRenderingHints(g));
    }
    
    protected void paintChildren(Graphics g) 
    {
        super.paintChildren(applyRenderingHints(g));
    }

    protected void paintComponent(Graphics g) 
    {
        super.paintComponent(applyRenderingHints(g));
        
        // Drawn after the background and before the children, so the children paint over the
        // watermark.
        if (watermark != null)
        {
            int imageX = (this.getWidth() - watermark.getWidth(this)) / 2;
            int imageY = (this.getHeight() - watermark.getHeight(this)) / 2;
            g.drawImage(watermark, imageX, imageY, null, this);
        }
    }
    
    public void paintComponents(Graphics g) 
    {
        super.paintComponents(applyRenderingHints(g));
    }

    public boolean isAntialiased() 
    {
        return antialiased;
    }

    public Image getWatermark()
    {
		return watermark;
    }

    /**
     * Only fires a property change. The new setting applies from the next paint.
     */
    public void setAntialiased(boolean aa)
    {
    	boolean oldValue = antialiased;
        antialiased = aa;
        firePropertyChange("antialiased",oldValue,aa);
    }
    
    public void setWatermark(Image watermark)
    {
    	Image oldValue = this.watermark;
 		this.watermark = watermark;
  		firePropertyChange("watermark",oldValue,watermark);
    }
}
