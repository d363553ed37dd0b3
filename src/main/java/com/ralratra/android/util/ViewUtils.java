/*
 * Static helpers that build styled text for TextViews by attaching spans to all or part of a
 * string: a foreground color, a superscripted and shrunk fraction, a text appearance, an
 * underline, or link spans redrawn without underlines. Each helper finds its target range with
 * indexOf, so only the first occurrence of a substring is styled. Each one ends with the view
 * showing the spanned text.
 */
package com.ralratra.android.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class ViewUtils {

    public static void setTextWithColorSubstring(TextView view, String fullStr, String colorString, int color) {
        view.setText(fullStr, BufferType.SPANNABLE);
        // Setting the text with BufferType.SPANNABLE makes getText return a Spannable, so spans
        // added to it afterwards appear in the view without another setText call.
        Spannable str = (Spannable) view.getText();
        // colorString must occur in fullStr, because a missing substring gives pos -1 and so no
        // valid span range.
        int pos = fullStr.indexOf(colorString);
        str.setSpan(new ForegroundColorSpan(color), pos, pos + colorString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void setTextWithDecimalSuperScript(TextView view, BigDecimal decimal, NumberFormat formatter) {
        // Removing the dot joins the integer and fraction digits, so 12.50 becomes 1250. Only a
        // literal dot is removed, so a decimal comma from the formatter's locale stays in the
        // string.
        String formatted = formatter.format(decimal).replace(".","");
        SpannableStringBuilder ssb = new SpannableStringBuilder(formatted);
        // The last getMaximumFractionDigits characters are raised. With 2 digits and "1250",
        // characters 2 to 4, "50", are superscripted. This relies on the formatted text ending in
        // exactly that many fraction digits.
        ssb.setSpan(new SuperscriptSpan(),
                formatted.length() - formatter.getMaximumFractionDigits(), formatted.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same fraction range is also drawn at 55% of the normal text size.
        ssb.setSpan(new RelativeSizeSpan(0.55f),
                formatted.length() - formatter.getMaximumFractionDigits(), formatted.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(ssb);
    }

    public static void setTextWithStyleSubstrings(Context context, TextView target, String source, int resId, String ... strings) {
        target.setText(source, BufferType.SPANNABLE);
        Spannable sb = (Spannable) target.getText();

        for (String sub : strings) {
            // Null or absent substrings are skipped, and each one that is present is styled only
            // at its first occurrence.
            if (sub != null && source.contains(sub)) {
                int pos = source.indexOf(sub);
                sb.setSpan(new TextAppearanceSpan(context, resId), pos, pos + sub.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public static void addUnderlineToView(TextView view) {
        String str = view.getText().toString();
        // Passing the whole text as both arguments underlines all of it.
        addUnderlineToView(view, str, str);
    }

    public static void addUnderlineToView(TextView view, String in, String clickable) {
        SpannableString mSpannableString = new SpannableString(in);
        int pos = in.indexOf(clickable);
        // The new SpannableString replaces the view's text, so any spans the old text carried are
        // dropped.
        mSpannableString.setSpan(new UnderlineSpan(), pos, pos + clickable.length(), 0);
        view.setText(mSpannableString);
    }

    public static void stripUnderlines(TextView textView) {
        // Works on a copy that keeps the existing spans, so the link spans can be swapped before
        // the result is set back on the view.
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            // Each link span is replaced over the same range by one with the same URL, so tapping
            // still follows the link.
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    private static class URLSpanNoUnderline extends URLSpan {

        public URLSpanNoUnderline(String url) {
            super(url);
        }

        /**
         * Lets URLSpan apply its usual link styling first, then turns the underline off.
         */
        @Override public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
