/*
 * Builds the help screen from a text resource and draws one page of it. `loadHelpText` splits the
 * text into words and `<...>` markup tokens, word-wraps them to 156 px, and packs the lines into
 * fixed-size `String[]` pages held in `pages`. `initLayout` has to run before loading, because it
 * sets the line height and lines per page; `paint` calls it lazily the first time. `paint` then
 * draws the header "Help n/m" for `pageIndex`, followed by that page's lines, and replaces inline
 * icon markers with a 16 px icon.
 */
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class InfoScreen
{
// Private Members
	private static int lineHeight, screenHeight = GameCanvas.SCREEN_HEIGHT;
	private static final int screenWidth = GameCanvas.SCREEN_WIDTH;
	private static int linesPerPage;
	private static Image pageImage = null;

// Public Members
	public static int pageIndex;
	public static Vector pages = new Vector();

    private static StringBuffer headerText = new StringBuffer("Help  ");


	public static void initLayout()
	{
		pageImage = GameCanvas.backBuffer;
		GameCanvas.fillPattern(pageImage.getGraphics(), screenWidth, screenHeight);

		lineHeight = GameCanvas.smallFont.getHeight();
		// Four line slots are reserved for the header and margins; for example, a height of 200
		// with 14 px lines gives 10 lines per page.
		linesPerPage = ((screenHeight / lineHeight) - 4);
		loadHelpText();
	}

/**
 * Draws the current help page.
 * @param graphics
 */
    public static void paint(Graphics graphics)
	{
		if (pageImage == null)
			initLayout();
		else
			GameCanvas.fillPattern(pageImage.getGraphics(), screenWidth, screenHeight);
	
		graphics.drawImage(pageImage, 0, 0, Graphics.LEFT | Graphics.TOP);

		int x = 6;
		int y = lineHeight + lineHeight;
		int iconIndex;


		graphics.setColor(GameCanvas.COLOR_PURPLE);

		graphics.setFont(GameCanvas.bigFont);
			// Truncating to five characters keeps "Help " so the page counter can be rebuilt
			// without a new buffer, e.g. "Help 2/3".
			headerText.setLength(5);
			headerText.append(pageIndex + 1).append("/").append(pages.size());
		graphics.drawString(headerText.toString(), x, y, Graphics.BASELINE | Graphics.LEFT);

		y += (lineHeight + lineHeight);

		graphics.setFont(GameCanvas.smallFont);
		for (int i = 0; i < linesPerPage; i++, y += lineHeight)
		{
			graphics.setColor(GameCanvas.COLOR_CYAN);

			String[] s = (String[])pages.elementAt(pageIndex);

			// Unused slots on the last page stay null and are skipped.
			if (s[i] == null)
				continue;

			x = s[i].indexOf("<I");

			if (x != -1)
			{
				graphics.drawString(s[i].substring(x + 5), 24, y, Graphics.BASELINE|Graphics.LEFT);	// draw bonus description
				// A marker has the form `<I`, two digits and `>`. The digits pick a 16 px tall
				// frame in the bonus sheet, and the text after the marker is drawn beside the
				// icon.
				iconIndex = Integer.valueOf(s[i].substring(x + 2, x + 4));			// get index of the bonus icon

				graphics.setClip(6, y-12, 16, 16);
				graphics.drawImage(GameCanvas.bonusImage, 6, (y - 12) - (iconIndex * 16), Graphics.LEFT|Graphics.TOP);
				graphics.setClip(0, 0, screenWidth, screenHeight);
			}
			else
				graphics.drawString(s[i], 6, y, Graphics.BASELINE | Graphics.LEFT);
		}
    }


	private static void loadHelpText()
	{
        StringBuffer textTokenBuffer = new StringBuffer();
		Vector tokens = new Vector();

		int ch;

		InputStreamReader reader;

		try
		{
			reader = new InputStreamReader(Runtime.getRuntime().getClass().getResourceAsStream("/galaxydemon_help_en.txt"));

			while ((ch = reader.read()) != -1)
			{
				// Line breaks in the file are ignored; only `<BR>` tokens force a new line.
				if (ch == 13 || ch == 10)
					continue;

				if (ch == '>')
					textTokenBuffer.append((char)ch);

				// Space, `<` and `>` end the current token. `<` then opens the next token and `>`
				// is kept in the one being closed, so "<BR>" comes out as a single token.
				if (ch == 32 || ch == '<' || ch == '>')
				{
					tokens.addElement(textTokenBuffer.toString());
					textTokenBuffer.setLength(0);
				}

				if (ch != 32 && ch != '<' && ch != '>')
				     textTokenBuffer.append((char)ch);

				if (ch == '<')
					textTokenBuffer.append((char)ch);
			}

			if (textTokenBuffer.length() > 0)
				tokens.addElement(textTokenBuffer.toString());

			reader.close();
		}
		catch (Exception e)
		{
		}


		StringBuffer lineBuffer = new StringBuffer(100);
		Vector wrappedLines = new Vector();

		String token;
		int lineWidth = 0;

        int iconDataLen = GameCanvas.smallFont.stringWidth("<I00>");

		for (int i = 0; i < tokens.size(); i++)
		{
			token = (String) tokens.elementAt(i);

			if (!token.equals("<BR>"))
				lineBuffer.append(token);

			lineWidth = GameCanvas.smallFont.stringWidth(lineBuffer.toString());

			// The marker text is not drawn, so its width is removed before the wrap test.
			if (lineBuffer.toString().indexOf("<I") != -1)
				lineWidth -= iconDataLen;


			if ((lineWidth > 156) || (token.equals("<BR>")))
			{
				// The token that overflowed is moved to start the next line.
				if (!token.equals("<BR>"))
					lineBuffer.delete(lineBuffer.length() - token.length(), lineBuffer.length());

				wrappedLines.addElement(lineBuffer.toString());

				// An extra blank line follows each icon line, because the 16 px icon is taller
				// than a text line.
				if (lineBuffer.toString().indexOf("<I") != -1)
					wrappedLines.addElement(" ");

				lineBuffer.setLength(0);

				if (!token.equals("<BR>"))
					lineBuffer.append(token);
			}

			if (!token.equals("<BR>"))
				lineBuffer.append(" ");
		}

		if (lineBuffer.length() > 0)
			wrappedLines.addElement(lineBuffer.toString());

        int currentPage = 0;
		int currentLineOnPage = 0;

		// Page 0 always exists, so even a missing or empty resource leaves one blank page.
		pages.addElement(new String[linesPerPage]);

		for (int i = 0; i < wrappedLines.size(); i++)
		{
			currentLineOnPage++;

			if (currentLineOnPage > linesPerPage)
			{
				pages.addElement(new String[linesPerPage]);
				currentPage++;
				currentLineOnPage = 1;
			}

			((String[])pages.elementAt(currentPage))[currentLineOnPage - 1] = (String) wrappedLines.elementAt(i);
		}
	}
}
