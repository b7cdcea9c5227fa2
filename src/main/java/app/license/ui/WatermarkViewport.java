package app.license.ui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JViewport;

public class WatermarkViewport extends JViewport
{
	private Image watermark; 
	
	protected void paintComponent(Graphics g)
    {
		// The watermark is drawn after the normal background so that it stays visible on top of
		// it.
		super.paintComponent(g);
		
        if (watermark != null)
        {
            // Centers the image. If it is larger than the viewport, the offset is negative and it
            // is clipped equally on both sides. Example: a 300px view with a 100px image gives
            // x=100.
            int imageX = (this.getWidth() - watermark.getWidth(this)) / 2;
            int imageY = (this.getHeight() - watermark.getHeight(this)) / 2;
            g.drawImage(watermark, imageX, imageY, null, this);
        }
    }
	
	public Image getWatermark()
	{
		return watermark;
	}
	
	public void setWatermark(Image watermark)
	{
		Image oldValue = this.watermark;
		this.watermark = watermark;
		firePropertyChange("watermark",oldValue,watermark);
	}
}
