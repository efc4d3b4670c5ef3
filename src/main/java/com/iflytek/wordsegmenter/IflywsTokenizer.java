/*
 * Turns a Reader's text into Lucene tokens by asking an IflywsScanner for IflywsTokens one at a
 * time, then copying each token's word, type and character positions into the term, type and
 * offset attributes. The scanner is built once and is pointed at each new input in reset, so one
 * tokenizer can serve text after text. The call order is reset, then incrementToken until it
 * returns false, then end. The last token's end position is kept between calls so that end can
 * report it.
 */
package com.iflytek.wordsegmenter;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.thrift.transport.TTransportException;

/**
 * Lucene tokenizer over an IflywsScanner, which keeps one connection to the service.
 */
public final class IflywsTokenizer extends Tokenizer {
    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
    private final OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);
    private final TypeAttribute typeAtt = addAttribute(TypeAttribute.class);
    private final IflywsScanner scanner;
    private int endOffset;

    public IflywsTokenizer(Reader input) throws TTransportException {
        super(input);
        // Only the scanner's constructor can throw the declared TTransportException, so this
        // constructor passes that failure on.
        scanner = new IflywsScanner(input);
    }

    @Override
    public boolean incrementToken() throws IOException {
        // This clears the attributes, which matters because append adds to the term buffer and
        // would otherwise keep the previous token's text.
        clearAttributes();
        IflywsToken token = scanner.getNextToken();
        // A null token from the scanner means the input is used up.
        if (token == null) {
            return false;
        }
        termAtt.append(token.getWord());
        typeAtt.setType(token.getType());
        // For "我爱北京天安门", the last token 天安门 spans 4-7, so end later reports 7.
        endOffset = token.getEndCharPosition();
        // correctOffset maps positions through any char filters back to the original text.
        offsetAtt.setOffset(correctOffset(token.getStartCharPosition()), correctOffset(endOffset));
        return true;
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        // Zeroing this makes an empty input report a final offset of 0 instead of the previous
        // text's end.
        endOffset = 0;
        // The scanner call must come after super.reset(), because Lucene's Tokenizer.reset is what
        // makes the newly set reader the current input.
        scanner.reset(input);
    }

    @Override
    public void end() throws IOException {
        super.end();
        // Lucene expects end to set both start and end to the final offset.
        int finalOffset = correctOffset(endOffset);
        offsetAtt.setOffset(finalOffset, finalOffset);
    }
}
