// Stand-in for the bug-report/survey SDK's star rating bar, known only by its obfuscated name b_2 (the library is
// not served here): the platform's RatingBar, reporting changes to a b_3 listener; f() sets the rating.
package com.instabug.survey.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class b_2 extends RatingBar {

    public interface b_3 {
        void a0(b_2 ratingBar, float rating, boolean fromUser);
    }

    private b_3 listener;

    public b_2(Context context) {
        this(context, null);
    }

    public b_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(5);
        setStepSize(1f);
        super.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (listener != null) listener.a0(this, rating, fromUser);
        });
    }

    public void setOnRatingBarChangeListener(b_3 listener) {
        this.listener = listener;
    }

    /** Sets the rating; the listener hears of it only when fromUser is set (a set from code is not a change). */
    public void f(float rating, boolean fromUser) {
        b_3 l = listener;
        listener = null;
        setRating(rating);
        listener = l;
        if (l != null && fromUser) l.a0(this, getRating(), true);
    }
}
