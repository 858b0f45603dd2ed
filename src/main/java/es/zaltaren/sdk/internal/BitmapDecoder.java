/*
 * Parses an input stream into an Android bitmap through BitmapFactory and returns its result
 * unchanged.
 */
package es.zaltaren.sdk.internal;

import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapDecoder implements StreamParser {
    @Override
    public Object parse(InputStream inputStream) {
        return BitmapFactory.decodeStream(inputStream);
    }
}
