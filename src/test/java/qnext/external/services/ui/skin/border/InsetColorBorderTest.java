package qnext.external.services.ui.skin.border;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class InsetColorBorderTest
{
    private static BufferedImage paint(InsetColorBorder b)
    {
        BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        b.paintBorder(null, img.getGraphics(), 0, 0, 10, 10);
        return img;
    }

    @Test
    void joinedSidesHaveNoVerticalLine()
    {
        BufferedImage left = paint(new InsetColorBorder(Color.RED, 1, 1, 1, 1, false, true));
        assertEquals(Color.RED.getRGB(), left.getRGB(1, 5));
        assertEquals(0, left.getRGB(8, 5));
        assertEquals(0, left.getRGB(9, 5));
        assertEquals(Color.RED.getRGB(), left.getRGB(9, 1));
        BufferedImage right = paint(new InsetColorBorder(Color.RED, 1, 1, 1, 1, true, false));
        assertEquals(Color.RED.getRGB(), right.getRGB(8, 5));
        assertEquals(0, right.getRGB(0, 5));
        assertEquals(0, paint(new InsetColorBorder(null, 1, 1, 1, 1, false, false)).getRGB(1, 1));
    }
}
