import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

/** The paged text of the help, the almanac and the shop: wrapping, pages and the typewriter. */
public class TextPagerTest extends GameCase {

    Class<?> pager;

    @Before
    public void title() throws Exception {
        g = Game.title();
        pager = g.type("TextPager");
    }

    Object pager(String method, Object... args) throws Exception {
        return Game.call(pager, method, args);
    }

    @Test
    public void wrappingBreaksAtTheWidthAndAtNewLinesAndDropsOnlyTheStyleCodes() throws Exception {
        Font font = (Font) g.get("font");
        String text = "可怕的僵尸偷偷来到了您的大门前";
        String[] lines = (String[]) pager("wrapText", text, font, font.charWidth('哈') * 4);
        assertArrayEquals(new String[] {"可怕的僵", "尸偷偷来", "到了您的", "大门前"}, lines);
        assertArrayEquals(new String[] {"ab", "c\u3000\u3000d"}, (String[]) pager("wrapText", "ab\nc\t\rd", font, 200));
        assertArrayEquals(new String[] {"abcd", "ef"}, (String[]) pager("wrapText", "ab\u0001cd\u0002\nef", font, 200));
        assertEquals(2, pager("getStyleCode"));
    }

    @Test
    public void pagesHoldAFixedNumberOfLinesAndBreakEarlyAtAPageBreak() throws Exception {
        String[][] pages = (String[][]) pager("splitIntoPages", new String[] {"a", "b", "c", "d", "e"}, 2);
        assertArrayEquals(new String[][] {{"a", "b"}, {"c", "d"}, {"e"}}, pages);
        pages = (String[][]) pager("splitIntoPages", new String[] {"a", "下一页", "b", "c", "d"}, 2);
        assertArrayEquals(new String[][] {{"a"}, {"b", "c"}, {"d"}}, pages);
    }

    @Test
    public void theTypewriterRevealsACharacterAFrameAndThePagesTurn() throws Exception {
        Graphics graphics = g.image.getGraphics();
        int height = g.i("fontHeight") * 2;
        pager("reset");
        for (int k = 0; k < 6; k++) {
            pager("drawTypewriter", graphics, "abc\nde\nfgh", 0, 0, 0, 200, height);
        }
        assertFalse((Boolean) pager("isPageRevealed"));
        pager("drawTypewriter", graphics, "abc\nde\nfgh", 0, 0, 0, 200, height);
        assertTrue((Boolean) pager("isPageRevealed"));
        assertTrue((Boolean) pager("hasNextPage"));
        assertTrue((Boolean) pager("nextPage"));
        assertFalse((Boolean) pager("isPageRevealed"));
        assertFalse((Boolean) pager("nextPage"));
        pager("revealAll");
        assertTrue((Boolean) pager("isPageRevealed"));
        pager("prevPage");
        assertEquals(0, ((Byte) Game.get(pager, "pageIndex")).intValue());
    }
}
