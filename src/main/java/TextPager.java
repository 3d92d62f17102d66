import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextPager {

    static int fadeStep = 0;

    static int scrollY = 0;

    static int scrollState = 0;
    private static int charIndex;
    private static byte revealedLines;
    private static byte pageIndex;
    private static boolean revealPending;
    private static String[][] pages;
    public static final byte STEP = 1;

    public static byte pageSwitch;
    public static final String PAGE_BREAK = "下一页";

    static int styleCode;
    static boolean inTag;
    static int listPage;
    static int listPageCount;
    private static int cursor     = 0;
    private static int scrollTop  = 0;
    private static boolean upPressed   = false;
    private static boolean downPressed = false;
    static int scrollDelay;
    static int scrollIndex;

    /**
     * 通用渐变纵向滚动
     */
    public static boolean playScrollCredits(Graphics graphics, String[] lines) {
            int margin = 30;
            int linesPerScreen = (320 - margin * 2) / (PlantGameCanvas.fontHeight + 2) + 2;
            if (scrollState == 0) {
                if (fadeStep < margin) {
                    fadeStep++;
                } else {
                    graphics.setClip(0, 15, 240, 320 - margin * 2);
                    graphics.setFont(PlantGameCanvas.font);
                    graphics.setColor(0xffffff);
                    int firstLine = 0;
                    if (margin - (320 - margin - scrollY) > 0) {
                        firstLine = (margin - (320 - margin - scrollY)) / (PlantGameCanvas.fontHeight + 2);
                    }
                    int lastLine = firstLine + linesPerScreen > lines.length ? lines.length : firstLine + linesPerScreen;
                    for (; firstLine < lastLine; firstLine++) {
                        drawOutlinedString(graphics, lines[firstLine], -1, 320 - margin - scrollY + firstLine * (PlantGameCanvas.fontHeight + 2), 0xffffff, 0x000000, Graphics.TOP | Graphics.LEFT);
                    }
                    scrollY += 2;
                    if (scrollY > (lines.length + 1) * (PlantGameCanvas.fontHeight + 2) + 320 - margin * 2) {
                        scrollState = 1;
                    }
                }
            } else {
                if (fadeStep <= 0) {
                    scrollState = 0;
                    scrollY     = 0;
                    return true;
                }
                fadeStep--;
            }
            setClipRect(graphics, 0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, fadeStep);
            graphics.fillRect(0, 320 - fadeStep, 240, fadeStep);
            drawSoftKeys(graphics, null, "跳过");
        return false;
    }

    public static void finishScroll() {
        scrollState = 1;
    }

    /**
     * 页面状态为空时，设置一组新的页数据！
     */
    public static void ensurePaged(String text, int contentWidth, int contentHeight) {
        if (pages == null) {
            setPages(text, contentWidth, contentHeight);
        }
    }

    public static void drawTypewriter(Graphics graphics, String text, int color, int x, int y,
                                                         int contentWidth, int contentHeight) {
        if (pages == null) {
            setPages(text, contentWidth, contentHeight);
        }
        int visibleChars = charIndex / STEP;
        graphics.setFont(PlantGameCanvas.font);
        graphics.setColor(color);
        for (int line = 0; line < pages[pageIndex].length; ++line) {
            if (line < revealedLines) {
                graphics.drawString(pages[pageIndex][line], x, y + PlantGameCanvas.fontHeight * line, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (revealedLines < pages[pageIndex].length) {
            if (visibleChars > 0) {
                graphics.drawSubstring(pages[pageIndex][revealedLines], 0, visibleChars, x,
                                       y + PlantGameCanvas.fontHeight * revealedLines, Graphics.TOP | Graphics.LEFT);
            }
            if (visibleChars < pages[pageIndex][revealedLines].length()) {
                ++charIndex;
            } else {
                charIndex = 0;
                ++revealedLines;
            }
        }
    }
    /**
     * 打字机效果方法 但是有描边
     */
    public static void drawOutlinedTypewriter(Graphics graphics, String text, int color,int shadowColor, int x, int y,
                                                     int contentWidth, int contentHeight) {
        if (pages == null) {
            setPages(text, contentWidth, contentHeight);
        }
        int visibleChars = charIndex / STEP;
        graphics.setFont(PlantGameCanvas.font);
        graphics.setColor(color);
        for (int line = 0; line < pages[pageIndex].length; ++line) {
            if (line < revealedLines) {
                drawOutlinedString(graphics, pages[pageIndex][line], x, y + PlantGameCanvas.fontHeight * line, color, shadowColor,  Graphics.TOP | Graphics.LEFT);
            }
        }
        if (revealedLines < pages[pageIndex].length) {
            if (visibleChars > 0) {
                graphics.setColor(shadowColor);
                graphics.drawSubstring(pages[pageIndex][revealedLines], 0, visibleChars, x + 1,
                                       y + PlantGameCanvas.fontHeight * revealedLines, Graphics.TOP | Graphics.LEFT);
                graphics.drawSubstring(pages[pageIndex][revealedLines], 0, visibleChars, x - 1,
                                       y + PlantGameCanvas.fontHeight * revealedLines, Graphics.TOP | Graphics.LEFT);
                graphics.drawSubstring(pages[pageIndex][revealedLines], 0, visibleChars, x,
                                       y + PlantGameCanvas.fontHeight * revealedLines + 1, Graphics.TOP | Graphics.LEFT);
                graphics.drawSubstring(pages[pageIndex][revealedLines], 0, visibleChars, x,
                                       y + PlantGameCanvas.fontHeight * revealedLines - 1, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(color);
                graphics.drawSubstring(pages[pageIndex][revealedLines], 0, visibleChars, x,
                                       y + PlantGameCanvas.fontHeight * revealedLines, Graphics.TOP | Graphics.LEFT);
            }
            if (visibleChars < pages[pageIndex][revealedLines].length()) {
                ++charIndex;
            } else {
                charIndex = 0;
                ++revealedLines;
            }
        }
    }

    public static void drawTypewriterPage(Graphics graphics, String text, int color, int x, int y,
                                                             int contentWidth, int contentHeight) {
        if (pages == null) {
            setPages(text, contentWidth, contentHeight);
        }
        revealedLines = (byte)pages[pageIndex].length;
        graphics.setFont(PlantGameCanvas.font);
        graphics.setColor(color);
        for (int line = 0; line < pages[pageIndex].length; ++line) {
            if (line < revealedLines) {
                graphics.drawString(pages[pageIndex][line], x, y + PlantGameCanvas.fontHeight * line, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public static void setPages(String text, int contentWidth, int contentHeight) {
        pages =splitIntoPages(wrapText(text, PlantGameCanvas.font, contentWidth), contentHeight / PlantGameCanvas.fontHeight);
        pageIndex = 0;
        revealedLines = 0;
        charIndex = 0;
        if (revealPending) {
            revealAll();
        }
        revealPending = false;
        pageSwitch = 0;
    }

    public static void revealAll() {
        revealedLines = (byte)pages[pageIndex].length;
    }

    public static boolean isPageRevealed() {
        return revealedLines >= pages[pageIndex].length;
    }

    public static boolean nextPage() {
        if (pageIndex < pages.length - 1) {
            ++pageIndex;
            charIndex = 0;
            revealedLines = 0;
            return true;
        }
        return false;
    }

    public static void prevPage() {
        if (pageIndex > 0) {
            --pageIndex;
            charIndex = 0;
            revealedLines = 0;
        }
    }

    public static boolean hasNextPage() {
        if (pageIndex < pages.length - 1) {
            return true;
        }
        return false;
    }

    public static void clearPages(boolean revealOnSet) {
        pages = null;
        revealPending = revealOnSet;
    }

    public static final String[][] splitIntoPages(String[] lines, int linesPerPage) {
        int lineCount = 0;
        int pageCount = 0;
        for (int i = 0; i < lines.length; ++i) {
            if (lines[i].equals(PAGE_BREAK)) {
                if (lineCount != 0) {
                    ++pageCount;
                    lineCount = 0;
                }
            } else {
                ++lineCount;
                if (lineCount % linesPerPage == 0 || i == lines.length - 1) {
                    ++pageCount;
                    lineCount = 0;
                }
            }
        }
        if (pageCount == 0) {
            pageCount = 1;
        }
        Vector lineBuffer = new Vector();
        String[][] result = new String[pageCount][];
        int page = 0;
        lineCount = 0;
        for (int j = 0; j < lines.length; ++j) {
            if (lines[j].equals(PAGE_BREAK)) {
                if (lineCount != 0) {
                    result[page] = new String[lineBuffer.size()];
                    lineBuffer.copyInto(result[page]);
                    lineBuffer.removeAllElements();
                    ++page;
                    lineCount = 0;
                }
            } else {
                ++lineCount;
                lineBuffer.addElement(lines[j]);
                if (lineCount % linesPerPage == 0 || j == lines.length - 1) {
                    result[page] = new String[lineBuffer.size()];
                    lineBuffer.copyInto(result[page]);
                    lineBuffer.removeAllElements();
                    ++page;
                    lineCount = 0;
                }
            }
        }
        System.gc();
        return result;
    }

    public static int getStyleCode() {
        return styleCode;
    }

    public static final String[] wrapText(String source, Font font, int maxWidth) {
        if (source == null) {
            return null;
        }
        if (maxWidth < font.charWidth('哈')) {
            maxWidth = font.charWidth('哈');
        }
        int lineWidth = 0;
        int pos = 0;
        Vector lines = new Vector();
        String text = source;
        while (text.length() > pos) {
            char ch = text.charAt(pos);
            if (ch == 32) {
                inTag = false;
            }
            switch (ch) {
                case '\u0001':
                case '\u0002':
                case '\u0003':
                case '\u0004':
                case '\u0005':
                case '\u0006':
                case '\u0007':
                case '\u000b':
                case '\u000e':
                case '\u000f':
                case '\u0011':
                    text = text.substring(0, pos) + text.substring(pos + 1);
                    if (ch == 1) {
                        styleCode = 1;
                    }
                    if (ch == 2) {
                        styleCode = 2;
                    }
                    if (ch == 3) {
                        styleCode = 3;
                    }
                    if (ch == 4) {
                        styleCode = 4;
                    }
                    if (ch == 5) {
                        styleCode = 5;
                    }
                    if (ch == 6) {
                        styleCode = 6;
                    }
                    if (ch == 7) {
                        styleCode = 7;
                    }
                    if (ch == 11) {
                        styleCode = 13;
                    }
                    if (ch == 15) {
                        styleCode = 17;
                    }
                    if (ch == 17) {
                        styleCode = 21;
                    }
                    if (ch == 14) {
                        styleCode = 16;
                    }
                    if (lineWidth + font.charWidth(ch) > maxWidth) {
                        lines.addElement(text.substring(0, pos));
                        text = text.substring(pos);
                        lineWidth = 0;
                        pos = 0;
                    } else {
                        lineWidth += font.charWidth(ch);
                    }
                    inTag = true;
                    continue;
                case '\b': {
                    StringBuffer buffer = new StringBuffer(text);
                    buffer.deleteCharAt(pos);
                    text = buffer.toString();
                    continue;
                }
                case '\t': {
                    StringBuffer buffer = new StringBuffer(text);
                    buffer.deleteCharAt(pos);
                    buffer.insert(pos, "\u3000\u3000");
                    text = buffer.toString();
                    continue;
                }
                case '\n':
                    lines.addElement(text.substring(0, pos));
                    text = text.substring(pos + 1);
                    lineWidth = 0;
                    pos = 0;
                    continue;
                case '\f': {
                    if (pos > 0) {
                        lines.addElement(text.substring(0, pos));
                        text = text.substring(pos);
                        lineWidth = 0;
                        pos = 0;
                    }
                    StringBuffer buffer = new StringBuffer(text);
                    buffer.deleteCharAt(pos);
                    text = buffer.toString();
                    lines.addElement(PAGE_BREAK);
                    continue;
                }
                case '\r': {
                    StringBuffer buffer = new StringBuffer(text);
                    buffer.deleteCharAt(pos);
                    text = buffer.toString();
                    continue;
                }
                default:
                    if (lineWidth + font.charWidth(ch) > maxWidth) {
                        lines.addElement(text.substring(0, pos));
                        text = text.substring(pos);
                        lineWidth = 0;
                        pos = 0;
                        continue;
                    }
                    lineWidth += font.charWidth(ch);
                    ++pos;
                    continue;
            }
        }

        lines.addElement(text);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    
    public static void drawOutlinedString(Graphics graphics, String text, int x, int y, int color, int shadowColor,  int anchor) {
            if (x == -1) {
                x = (240 - (PlantGameCanvas.font.stringWidth(text))) / 2;
            }
            graphics.setFont(PlantGameCanvas.font);
            graphics.setClip(0, 0, 240, 320);
            if (shadowColor >= 0) {
                graphics.setColor(shadowColor);
                graphics.drawString(text, x + 1, y, anchor);
                graphics.drawString(text, x - 1, y, anchor);
                graphics.drawString(text, x, y + 1, anchor);
                graphics.drawString(text, x, y - 1, anchor);
            }
            graphics.setColor(color);
            graphics.drawString(text, x, y, anchor);
    }

    /**
     * 描边文字，固定以左上角为锚点
     */
    public static void drawOutlinedLabel(Graphics graphics, String text, int x, int y, int color, int shadowColor) {
        graphics.setFont(PlantGameCanvas.font);
        graphics.setClip(0, 0, 240, 320);
        if (shadowColor >= 0) {
            graphics.setColor(shadowColor);
            graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void  drawSoftKeys(Graphics graphics, String left, String right){
        if (left != null) {
            drawOutlinedString(graphics, left, 3, 320 - PlantGameCanvas.fontHeight, 0xEDFFA4, 0x611700, Graphics.TOP | Graphics.LEFT);
        }
        if (right != null) {
            drawOutlinedString(graphics, right, 240 - (PlantGameCanvas.font.stringWidth(right)) - 2, 320
                                                                                         - PlantGameCanvas.fontHeight, 0xEDFFA4, 0x611700, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawListPage(Graphics graphics, String[] items, int x, int y,
                                          Image img, Image img2) {
        int rowsPerPage = (320 - y) / (PlantGameCanvas.fontHeight + 2) - 1;
        listPageCount = items.length % rowsPerPage == 0 ? items.length / rowsPerPage : items.length / rowsPerPage + 1;
        int rowCount;
        if ((listPage + 1) * rowsPerPage >= items.length) {
            rowCount = items.length - rowsPerPage * listPage;
        } else {
            rowCount = rowsPerPage;
        }

        fillBackground(graphics, 0);
        if (img != null) {
            drawImageClipped(graphics, img, 0, 0);
        }

        if (img2 != null) {
            drawImageClipped(graphics, img2, 0, 0);
        }

        graphics.setFont(PlantGameCanvas.font);

        for(int row = 0; row < rowCount; ++row) {
            graphics.setColor(0xffffff);
            graphics.drawString(items[row + listPage * rowsPerPage], x, y + row * (PlantGameCanvas.fontHeight + 2), Graphics.TOP | Graphics.HCENTER);
        }

        drawSoftKeys(graphics, (listPage + 1) + "/" + listPageCount, "返回");
    }

    public static void prevListPage() {
if (listPage > 0) {
                     --listPage;
                 }
             }

    public static void nextListPage() {
        if (listPage < listPageCount - 1) {
                    ++listPage;
                }

            }

    public static void resetListPage() {
        listPage = 0;
            }

    /**
     * 注意数据的条数一般都大于行数的
     * @param graphics
     * @param str  显示的文字
     * @param num  其他数字
     * @param data 显示的数据
     * @param x    x
     * @param y    y
     * @param width 显示的宽度
     * @param row   显示的行数
     */
    public static void drawSelectList(Graphics graphics, String[] str, int[] num,
                                   String[] data, int x, int y, int width, int row) {
        if (str == null) {return;}
        if (str.length < row){row = str.length;}
        drawFramedRect(graphics, x, y, width, row * (PlantGameCanvas.fontHeight + 4) + 4, 0xFFFFFF, 0x634324);
            drawFramedRect(graphics, x + 2, y + 2 + cursor * (PlantGameCanvas.fontHeight + 4), width - 9,
                    PlantGameCanvas.fontHeight + 4, 0xF7D43D, 0x8C8000);
            for(int i = 0; i < row; ++i) {
                if (str != null) {
                    if (i == cursor) {
                        drawOutlinedString(graphics, str[i + scrollTop], x + 5, y + 4 + i * (PlantGameCanvas.fontHeight + 4), 0xEDFFA4, 0x611700, Graphics.TOP | Graphics.LEFT);
                    } else {
                        drawOutlinedString(graphics, str[i + scrollTop], x + 5, y + 4 + i * (PlantGameCanvas.fontHeight + 4), 0xCBBE00, 0x611700, Graphics.TOP | Graphics.LEFT);
                    }
                }

                if (num != null) {
                    if (i == cursor) {
                        drawOutlinedString(graphics, String.valueOf(num[i + scrollTop]), x + width - 10 - (PlantGameCanvas.font.stringWidth(String.valueOf(num[i + scrollTop]))), y + 4 + i * (PlantGameCanvas.fontHeight + 4), 0xEDFFA4, 0x611700, Graphics.TOP | Graphics.LEFT);
                    } else {
                        drawOutlinedString(graphics, String.valueOf(num[i + scrollTop]), x + width - 10 - (PlantGameCanvas.font.stringWidth(String.valueOf(num[i + scrollTop]))), y + 4 + i * (PlantGameCanvas.fontHeight + 4), 0xCBBE00, 0x611700, Graphics.TOP | Graphics.LEFT);
                    }
                }

                if (data != null) {
                    if (i == cursor) {
                        drawOutlinedString(graphics, data[i + scrollTop], x + width - 10 - (PlantGameCanvas.font.stringWidth(data[i + scrollTop])), y + 4 + i * (PlantGameCanvas.fontHeight + 4), 0xEDFFA4, 0x611700, Graphics.TOP | Graphics.LEFT);
                    } else {
                        drawOutlinedString(graphics, data[i + scrollTop], x + width - 10 - (PlantGameCanvas.font.stringWidth(data[i + scrollTop])), y + 4 + i * (PlantGameCanvas.fontHeight + 4), 0xCBBE00, 0x611700, Graphics.TOP | Graphics.LEFT);
                    }
                }
                graphics.setColor(0xffffff);
                graphics.drawLine(x + 4, y + (i + 1) * (PlantGameCanvas.fontHeight + 4), x + width - 4, y + (i + 1) * (PlantGameCanvas.fontHeight + 4));
            }

            graphics.setColor(0x051416);
            graphics.fillRect(x + width - 5, y + 2, 2, row * (PlantGameCanvas.fontHeight + 4));
            graphics.setColor(0xA4A500);
            graphics.fillRect(x + width - 5, y + 2 + (scrollTop + cursor) * row * (PlantGameCanvas.fontHeight + 4) / str.length, 2, row * (PlantGameCanvas.fontHeight + 4) / str.length);
            if (upPressed) {
                if (cursor > 0) {
                    --cursor;
                } else if (cursor == 0 && scrollTop > 0) {
                    --scrollTop;
                }

                upPressed = false;
            }

            if (downPressed) {
                if (cursor < row - 1) {
                    ++cursor;
                } else if (cursor == row - 1 && scrollTop + cursor < str.length - 1) {
                    ++scrollTop;
                }

                downPressed = false;
            }
    }

    public static void scrollUp() {
        upPressed = true;
    }

    public static void scrollDown() {
        downPressed = true;
    }

    public static void resetCursor() {
        scrollTop = 0;
        cursor = 0;
    }

    public static int getSelectedIndex() {
        return scrollTop + cursor;
    }

    public static final String[] splitByString(String source, String delimiter) {
        int i = 0;
        int pos = 0;
        int length = source.length();
        Vector parts = new Vector();

        while (pos <= length) {
            if(pos + delimiter.length() > length) {
                parts.addElement(source.substring(i));
                break;
            }

            if(source.substring(pos, pos + delimiter.length()).equals(delimiter)) {
                parts.addElement(source.substring(i, pos));
                i = pos + delimiter.length();
                pos = i;
            } else {
                ++pos;
            }
        }

        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static final String[] splitByLength(String source, int length) {
        int i = 0;
        int pos = 0;
        int sourceLength = source.length();
        Vector parts = new Vector();
        while(pos <= sourceLength) {
            if(pos - i >= length) {
                parts.addElement(source.substring(i, pos));
                i = pos;
            } else {
                pos += length;
            }

            if(pos > sourceLength && (i < sourceLength || sourceLength == 0)) {
                parts.addElement(source.substring(i, sourceLength));
            }
        }

        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * 只处理纯文字的显示
     * 注意delay的使用方法
     */

    public static void drawTimedText(Graphics graphics, String text, int clipX, int clipY, int width, int height,
                                                       int color,  int delay, int index) {
        if (index == -1) {
                    scrollIndex = 999;
                }

                if (scrollIndex == index) {
                    return;
                }
                setClipRect(graphics, clipX, clipY, width, height);
                --scrollDelay;

                drawTypewriter(graphics, text, color, clipX, clipY + height + scrollDelay / delay, width,
                         (text.length() / (width / PlantGameCanvas.fontHeight) + 1) * PlantGameCanvas.fontHeight);
                if (clipY + height + scrollDelay / delay + PlantGameCanvas.fontHeight * revealedLines < clipY) {
                    scrollDelay = 0;
                    scrollIndex += 1;
                }

    }

    /**
     * 一些属性或者变量的初始化
     */

    public static void reset() {
        clearPages(false);
        scrollDelay = 0;
        scrollIndex = 0;
    }

    public static void clearInTag(boolean isInTag) {
          inTag = false;
      }

    public static boolean isInTag() {
        return inTag;
    }

    public static boolean isScrollDone() {
        if(scrollDelay == 0) {
                   return true;
               }
        return false;
    }

    public static final void drawImageClipped(Graphics g, Image img, int x, int y) {
        g.setClip(x, y, img.getWidth(), img.getHeight());
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        setClipRect(g, 0, 0, 240, 320);
    }

    public static final void setClipRect(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    /**
     * 用指定颜色填满全屏
     * @param g  画笔
     * @param color 背景的颜色
     */
    public static final void fillBackground(Graphics g, int color) {
        g.setClip(0, 0, 240, 320);
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    public static final void drawFramedRect(Graphics g, int x, int y, int width, int height, int color, int fillColor) {
        g.setClip(x, y, width, height);
        g.setColor(color);
        g.fillRect(x, y, width, height);
        g.setColor(fillColor);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
    }

}
