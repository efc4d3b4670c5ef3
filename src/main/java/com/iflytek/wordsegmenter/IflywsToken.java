/*
 * Holds one segmented word with its type, its 1-based position and its character offsets; the
 * length and end offset are derived from the word in the constructor, and no method changes them.
 */
package com.iflytek.wordsegmenter;

public class IflywsToken {
    private int startCharPosition;
    private int endCharPosition;
    private int length;
    private int position;
    private String type;
    private String word;

    public IflywsToken(String word, String type, int position,
            int startCharPosition) {
        this.word = word;
        this.type = type;
        this.length = word.length();
        this.position = position;
        this.startCharPosition = startCharPosition;
        // The end is exclusive: a word of length 2 starting at 3 ends at 5.
        this.endCharPosition = startCharPosition + word.length();
    }

    public int getStartCharPosition() {
        return startCharPosition;
    }

    public int getEndCharPosition() {
        return endCharPosition;
    }

    public int getLength() {
        return length;
    }

    public int getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }

    public String getWord() {
        return word;
    }

}
