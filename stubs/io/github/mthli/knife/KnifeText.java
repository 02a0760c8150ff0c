// Stands in for the Knife rich-text editor's io.github.mthli.knife.KnifeText: formats, undo/redo and HTML used by Text.
package io.github.mthli.knife;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BulletSpan;
import android.text.style.QuoteSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class KnifeText extends EditText {
    public static final int FORMAT_BOLD = 1, FORMAT_ITALIC = 2, FORMAT_UNDERLINED = 3, FORMAT_STRIKETHROUGH = 4,
            FORMAT_BULLET = 5, FORMAT_QUOTE = 6;
    /**
     * Bullets and quotes use the platform's BulletSpan and QuoteSpan, not Knife's own
     * KnifeBulletSpan and KnifeQuoteSpan, so they look as the platform draws them.
     */
    private static final Class<?>[] TYPES = {null, StyleSpan.class, StyleSpan.class, UnderlineSpan.class,
            StrikethroughSpan.class, BulletSpan.class, QuoteSpan.class};
    private static final int HISTORY_SIZE = 100;

    private final List<Spanned> history = new ArrayList<>();
    private int index = -1;
    private boolean restoring;
    private final TextWatcher watcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        public void afterTextChanged(Editable s) {
            if (!restoring) {
                fixParagraphs();
                record();
            }
        }
    };

    public KnifeText(Context context) { super(context); init(); }
    public KnifeText(Context context, AttributeSet attrs) { super(context, attrs); init(); }
    public KnifeText(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); init(); }

    private void init() {
        addTextChangedListener(watcher);
        record();
    }

    public void bold(boolean valid) { format(FORMAT_BOLD, valid); }
    public void italic(boolean valid) { format(FORMAT_ITALIC, valid); }
    public void underline(boolean valid) { format(FORMAT_UNDERLINED, valid); }
    public void strikethrough(boolean valid) { format(FORMAT_STRIKETHROUGH, valid); }
    public void bullet(boolean valid) { format(FORMAT_BULLET, valid); }
    public void quote(boolean valid) { format(FORMAT_QUOTE, valid); }

    public void clearFormats() {
        int s = selStart(), e = selEnd();
        if (s == e) { s = 0; e = length(); }
        boolean changed = false;
        for (int f = FORMAT_BOLD; f <= FORMAT_QUOTE; f++) changed |= change(f, false, s, e);
        if (changed) record();
    }

    public boolean contains(int format) {
        int[] r = range(format, selStart(), selEnd());
        int s = r[0], e = r[1];
        if (s == e && format < FORMAT_BULLET) {
            if (s > 0) s--; else e = Math.min(1, length());
        }
        List<Object> spans = spans(format, s, e);
        if (s >= e) return !spans.isEmpty();
        Editable t = getText();
        boolean[] covered = new boolean[e - s];
        for (Object o : spans)
            for (int i = Math.max(s, t.getSpanStart(o)); i < Math.min(e, t.getSpanEnd(o)); i++) covered[i - s] = true;
        for (boolean c : covered) if (!c) return false;
        return true;
    }

    public void undo() { if (index > 0) restore(history.get(--index)); }
    public void redo() { if (index < history.size() - 1) restore(history.get(++index)); }

    public void fromHtml(String html) {
        // Parsed by the platform's Html rather than Knife's own parser; loading also empties the
        // undo history, so undo cannot step back past the loaded text.
        SpannableStringBuilder b = new SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        // Compact mode closes the last block with a newline of its own.
        if (b.length() > 0 && b.charAt(b.length() - 1) == '\n') b.delete(b.length() - 1, b.length());
        restoring = true;
        setText(b);
        restoring = false;
        history.clear();
        record();
    }

    public String toHtml() {
        // Html writes an empty-line <br> where a blockquote starts or ends after a newline; fromHtml would turn it into an extra line.
        return Html.toHtml(getText(), Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL)
                .replace("<br>\n</blockquote>", "</blockquote>").replace("<br>\n<blockquote>", "<blockquote>");
    }

    private int selStart() { return Math.max(0, Math.min(getSelectionStart(), getSelectionEnd())); }
    private int selEnd() { return Math.max(0, Math.max(getSelectionStart(), getSelectionEnd())); }

    private void format(int f, boolean valid) {
        if (change(f, valid, selStart(), selEnd())) record();
    }

    // Character formats act on [s, e); paragraph formats on the whole lines it touches, newline included.
    private int[] range(int f, int s, int e) {
        if (f < FORMAT_BULLET) return new int[]{s, e};
        String x = getText().toString();
        int n = x.indexOf('\n', e > s ? e - 1 : e);
        return new int[]{x.lastIndexOf('\n', s - 1) + 1, n < 0 ? x.length() : n + 1};
    }

    private boolean change(int f, boolean valid, int s, int e) {
        int[] r = range(f, s, e);
        s = r[0];
        e = r[1];
        if (s >= e) return false;
        List<Object> spans = spans(f, s, e);
        if (!valid && spans.isEmpty()) return false;
        Editable t = getText();
        int flags = f < FORMAT_BULLET ? Spanned.SPAN_EXCLUSIVE_EXCLUSIVE : Spanned.SPAN_PARAGRAPH;
        int a = s, b = e;
        for (Object o : spans) {
            int os = t.getSpanStart(o), oe = t.getSpanEnd(o);
            t.removeSpan(o);
            if (valid) {
                a = Math.min(a, os);
                b = Math.max(b, oe);
            } else {
                if (os < s) t.setSpan(make(f), os, s, flags);
                if (oe > e) t.setSpan(make(f), e, oe, flags);
            }
        }
        if (valid) t.setSpan(make(f), a, b, flags);
        fixParagraphs();
        return true;
    }

    // One BulletSpan per paragraph (a bullet is drawn only where its span starts, e.g. after Enter in a list);
    // no empty paragraph spans (edits leave them at the end, where toHtml would still apply them).
    private void fixParagraphs() {
        Editable t = getText();
        for (BulletSpan b : t.getSpans(0, t.length(), BulletSpan.class)) {
            int s = t.getSpanStart(b), e = t.getSpanEnd(b), n;
            while ((n = TextUtils.indexOf(t, '\n', s)) >= 0 && n + 1 < e) {
                t.setSpan(b, s, n + 1, Spanned.SPAN_PARAGRAPH);
                b = new BulletSpan();
                s = n + 1;
                t.setSpan(b, s, e, Spanned.SPAN_PARAGRAPH);
            }
        }
        List<Integer> starts = new ArrayList<>();
        for (int f = FORMAT_BULLET; f <= FORMAT_QUOTE; f++)
            for (Object o : spans(f, 0, t.length())) {
                int s = t.getSpanStart(o);
                if (s == t.getSpanEnd(o) || (f == FORMAT_BULLET && starts.contains(s))) t.removeSpan(o);
                else starts.add(s);
            }
    }

    private List<Object> spans(int f, int s, int e) {
        Editable t = getText();
        List<Object> list = new ArrayList<>();
        int style = f == FORMAT_BOLD ? Typeface.BOLD : Typeface.ITALIC;
        for (Object o : t.getSpans(s, e, TYPES[f]))
            if ((t.getSpanFlags(o) & Spanned.SPAN_COMPOSING) == 0 && (!(o instanceof StyleSpan) || ((StyleSpan) o).getStyle() == style))
                list.add(o);
        return list;
    }

    private static Object make(int f) {
        switch (f) {
            case FORMAT_BOLD: return new StyleSpan(Typeface.BOLD);
            case FORMAT_ITALIC: return new StyleSpan(Typeface.ITALIC);
            case FORMAT_UNDERLINED: return new UnderlineSpan();
            case FORMAT_STRIKETHROUGH: return new StrikethroughSpan();
            case FORMAT_BULLET: return new BulletSpan();
            default: return new QuoteSpan();
        }
    }

    // Snapshot: the text, its format spans and the selection.
    private void record() {
        Editable t = getText();
        SpannableStringBuilder c = new SpannableStringBuilder(t.toString());
        for (int f = FORMAT_BOLD; f <= FORMAT_QUOTE; f++)
            for (Object o : spans(f, 0, t.length())) c.setSpan(o, t.getSpanStart(o), t.getSpanEnd(o), t.getSpanFlags(o));
        Selection.setSelection(c, selStart(), selEnd());
        while (history.size() > index + 1) history.remove(history.size() - 1);
        history.add(c);
        if (history.size() > HISTORY_SIZE) history.remove(0);
        index = history.size() - 1;
    }

    private void restore(Spanned c) {
        restoring = true;
        setText(c);
        setSelection(Selection.getSelectionStart(c), Selection.getSelectionEnd(c));
        restoring = false;
    }
}
