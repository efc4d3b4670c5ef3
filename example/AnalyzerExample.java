/*
 * Prints the tokens an IflywsAnalyzer yields for each command-line argument, one line per token
 * with term, type and start-end offsets separated by tabs. One analyzer serves all the arguments
 * and is closed only after the loop.
 */
import java.io.IOException;

import com.iflytek.wordsegmenter.IflywsAnalyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;

/** Analyzes each argument with one IflywsAnalyzer and prints its tokens: term, type, offsets. */
public class AnalyzerExample {

    public static void main(String[] args) throws IOException {
        IflywsAnalyzer analyzer = new IflywsAnalyzer();
        for (String text : args) {
            // Each stream is closed when its try block ends, and that lets the next tokenStream
            // call on the same analyzer hand out a stream again.
            try (TokenStream stream = analyzer.tokenStream("text", text)) {
                CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
                TypeAttribute type = stream.addAttribute(TypeAttribute.class);
                OffsetAttribute offset = stream.addAttribute(OffsetAttribute.class);
                // Lucene requires reset before the first incrementToken, and end after the last
                // one.
                stream.reset();
                while (stream.incrementToken()) {
                    System.out.println(term + "\t" + type.type() + "\t"
                            + offset.startOffset() + "-" + offset.endOffset());
                }
                stream.end();
            }
        }
        analyzer.close();
    }
}
