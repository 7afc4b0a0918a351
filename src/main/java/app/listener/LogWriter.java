/*
 * Writer that collects characters and sends each finished line to Log.d under the tag
 * "FragmentManager". A newline ends a line, and flush or close sends whatever partial line is
 * left.
 */
package app.listener;

import android.util.Log;

import java.io.Writer;

public final class LogWriter extends Writer {

    public final String tag;

    public final StringBuilder buffer = new StringBuilder(128);

    public LogWriter() {
        this.tag = "FragmentManager";
    }

    public final void flushLine() {
        // Empty lines are never logged.
        if (this.buffer.length() > 0) {
            Log.d(this.tag, this.buffer.toString());
            // Clearing the buffer lets it be reused for the next line.
            this.buffer.delete(0, this.buffer.length());
        }
    }

    
    @Override
    public final void close() {
        flushLine();
    }

    
    @Override
    public final void flush() {
        flushLine();
    }

    
    @Override
    public final void write(char[] cbuf, int off, int len) {
        for (int index = 0; index < len; index++) {
            char nextChar = cbuf[off + index];
            // The newline itself is not stored. For example, "a\n\nb" logs "a", skips the empty
            // line, and keeps "b" until the next flush.
            if (nextChar == '\n') {
                flushLine();
            } else {
                this.buffer.append(nextChar);
            }
        }
    }
}
