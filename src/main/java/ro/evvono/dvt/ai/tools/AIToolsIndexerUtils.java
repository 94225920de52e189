/*
 * Finds the document offset of an element that is marked by start and end tags inside a snippet of
 * surrounding code. It takes the first snippet line holding both tags, removes the tags, and
 * searches the document for the first run of consecutive lines equal to the snippet once each line
 * is trimmed. The result is that line's offset plus its leading whitespace plus the tag's column
 * in the trimmed snippet line; -1 means no tagged line, no match, or a bad line index.
 */
package ro.evvono.dvt.ai.tools;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.utils.DVTStringUtil;

public enum AIToolsIndexerUtils {
    
    INSTANCE;
    
    public int getTaggedElemOffsetInDocument(IDocument document, String surroundingCode, String startTag, String endTag) {
        String fileContent = document.get();
        // Splitting on \n alone is enough for matching because each line is trimmed, which also
        // drops a trailing \r.
        String[] fileLines = fileContent.split("\n");
        String[] surroundingCodeLines = surroundingCode.split("\n");
        int taggedElemOffsetInLine = 0;
        int taggedElemLineInSurroundingCode = 0;
        int surroundingCodeStartLineInFile = -1;

        /*
         * Get the surrounding code line where the element is located + its offset
         * in that line
         */
        for (String surroundingCodeLine : surroundingCodeLines) {
            if (surroundingCodeLine.contains(startTag) && surroundingCodeLine.contains(endTag)) {
                // The column is measured in the trimmed line, to match the trimmed comparison
                // below, and only the first line with both tags counts.
                taggedElemOffsetInLine = surroundingCodeLine.trim().indexOf(startTag);
                break;
            }
            taggedElemLineInSurroundingCode++;
        }
        // The counter reaches the array length only when no line held both tags.
        if (taggedElemLineInSurroundingCode == surroundingCodeLines.length) {
            return -1;
        }

        // Removing every occurrence of both tags makes this line comparable to the untagged
        // document text.
        surroundingCodeLines[taggedElemLineInSurroundingCode] = surroundingCodeLines[taggedElemLineInSurroundingCode]
                .replace(startTag, "").replace(endTag, "");

        /*
         * After finding the line of the symbol, search the file for the
         * surrounding code, ignoring leading and trailing whitespace
         */
        for (int i = 0; i <= fileLines.length - surroundingCodeLines.length; i++) {
            boolean foundMatch = true;

            for (int j = 0; j < surroundingCodeLines.length; j++) {
                if (!fileLines[i + j].trim().equals(surroundingCodeLines[j].trim())) {
                    foundMatch = false;
                    break;
                }
            }

            /* If the match is found, break out of the loop */
            if (foundMatch) {
                // The first match wins, so a snippet that appears more than once resolves to its
                // earliest occurrence.
                surroundingCodeStartLineInFile = i;
                break;
            }
        }

        if (surroundingCodeStartLineInFile < 0) {
            return surroundingCodeStartLineInFile;
        }

        int taggedElemLineInFile = surroundingCodeStartLineInFile + taggedElemLineInSurroundingCode;

        try {
            String lineContent = document.get(document.getLineOffset(taggedElemLineInFile),
                    document.getLineLength(taggedElemLineInFile));
            // A line index beyond the document makes getLineOffset throw, and that is returned as
            // -1.
            return document.getLineOffset(taggedElemLineInFile) + DVTStringUtil.countLeadingWhitespaces(lineContent) + taggedElemOffsetInLine;
        } catch (BadLocationException e) {
            return -1;
        }
    }

}
