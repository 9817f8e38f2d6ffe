package app.produce.profile;

import static org.junit.Assert.assertEquals;

import app.produce2.ProduceDialogBase.DialogOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProduceProfileTest {

    /** Up to 30 fps the low, mid and high columns apply; above it the high-frame-rate ones. */
    @Test
    public void qualityAndFrameRatePickTheBitrateColumn() {
        ProduceProfile hd = Landscape169Profile._720P;
        assertEquals(3000000, DialogOption.LOW.getBitrate(hd, 30));
        assertEquals(5000000, DialogOption.MEDIUM.getBitrate(hd, 30));
        assertEquals(8000000, DialogOption.HIGH.getBitrate(hd, 30));
        assertEquals(5000000, DialogOption.LOW.getBitrate(hd, 60));
        assertEquals(9000000, DialogOption.MEDIUM.getBitrate(hd, 60));
        assertEquals(15000000, DialogOption.HIGH.getBitrate(hd, 31));

        assertEquals(2400000, DialogOption.MEDIUM.getBitrate(SquareProfile._360P, 60));
        assertEquals(18000000, DialogOption.HIGH.getBitrate(Portrait43Profile._1080P, 24));
    }

    /** The short side, which decides the 1080p and 4K gates, is the height or width by shape. */
    @Test
    public void shortSideFollowsTheShape() {
        assertEquals(1080, Landscape169Profile._1080P.getShortSide());
        assertEquals(1080, Landscape43Profile._1080P.getShortSide());
        assertEquals(1080, Portrait169Profile._1080P.getShortSide());
        assertEquals(720, Portrait43Profile._720P.getShortSide());
        assertEquals(2160, SquareProfile._2160P.getShortSide());
    }
}
