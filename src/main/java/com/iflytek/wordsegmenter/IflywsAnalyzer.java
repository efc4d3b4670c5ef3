/*
 * Builds Lucene analysis components for a field from one IflywsTokenizer over the field's reader,
 * used as both source and final stream with no filters in between; each createComponents call
 * makes a new tokenizer.
 */
package com.iflytek.wordsegmenter;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.thrift.transport.TTransportException;

public final class IflywsAnalyzer extends Analyzer {

    @Override
    protected TokenStreamComponents createComponents(final String fieldName,
            final Reader reader) {
        // If the tokenizer cannot connect, the error is printed and thrown.
        IflywsTokenizer src = null;
        try {
            src = new IflywsTokenizer(reader);
        } catch (TTransportException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return new TokenStreamComponents(src) {
            @Override
            protected void setReader(final Reader reader) throws IOException {
                super.setReader(reader);
            }
        };
    }

}
