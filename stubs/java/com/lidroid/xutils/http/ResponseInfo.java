// Stand-in for xUtils 2's ResponseInfo (the library can't be had here): the answer's body as `result`.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /** The body of the answer (its text). */
    public final T result;

    public ResponseInfo(T result) {
        // Only the body is carried here, while xUtils' ResponseInfo also has statusCode.
        this.result = result;
    }
}
