// Stand-in for kexanie's MathView (not served): a WebView that keeps its text and shows it as
// plain HTML, with no script to typeset the math.
package io.github.kexanie.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MathView extends WebView {

    public static class Engine {
        public static final int KATEX = 0;
        public static final int MATHJAX = 1;
    }

    private String text;
    private int engine = Engine.KATEX;

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        this.text = text;
        // Loaded as plain HTML; the real view typesets it.
        loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
    }

    public String getText() {
        return text;
    }

    public void setEngine(int engine) {
        this.engine = engine;
    }
}
