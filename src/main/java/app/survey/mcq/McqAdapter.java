/*
 * Base list adapter for a multiple-choice survey question: it shows one row per option and tracks
 * a single selected index. Colors and icons are left to subclasses through five abstract hooks.
 * getView binds each row through a ViewHolder and applies the selected or unselected style. It
 * also attaches click listeners that update the selection, redraw the list and report the chosen
 * option.
 */
package app.survey.mcq;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.instabug.library.InstabugColorTheme;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.util.AttrResolver;
import com.instabug.library.util.DrawableUtils;
import com.instabug.survey.R;

import androidx.core.graphics.ColorUtils;
import model.SurveyQuestion;

public abstract class McqAdapter extends BaseAdapter {

    /**
     * Stores a row's views in the view's tag so a recycled row skips findViewById; a field may be
     * null if the layout lacks it, and the base class checks each one before use.
     */
    protected static class ViewHolder {
        LinearLayout background;
        TextView label;
        ImageView icon;
    }

    public interface OptionClickListener {
        void onOptionClick(View view, String answer);
    }

    /**
     * -1 means no option is selected; any other value indexes the question's options.
     */
    private int selectedIndex = -1;

    protected Context context;

    private final LayoutInflater inflater;
    private SurveyQuestion question;
    private OptionClickListener listener;

    public McqAdapter(Activity context, SurveyQuestion question, OptionClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.question = question;
        // Preselects the option that matches the question's saved answer, if there is one, before
        // the first getView.
        initSelection(this.question);
        this.listener = listener;
    }


    private View.OnClickListener createClickListener(final String answer, final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is updated and the list redrawn before the listener hears of the
                // click, so getSelectedAnswer already returns the new answer inside the callback.
                setSelectedIndex(index);
                listener.onOptionClick(v, answer);
            }
        };
    }

    private void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    private void initSelection(SurveyQuestion question) {
        if (question.getOptions() == null)
            return;
        for (int i = 0; i < question.getOptions().size(); i++) {
            // Matching is exact and case-sensitive, and the first equal option wins; with no
            // match, selectedIndex stays -1.
            if (question.getAnswer() != null && question.getAnswer().equals(question.getOptions().get(i))) {
                selectedIndex = i;
                break;
            }
        }
    }

    private void applySelectedStyle(ViewHolder holder) {
        // The selected background uses the subclass color at alpha 25 of 255 in the light theme
        // and 50 in any other theme.
        if (InstabugCore.getTheme() == InstabugColorTheme.InstabugColorThemeLight) {
            if (holder.background != null)
                DrawableUtils.setColor(holder.background, ColorUtils.setAlphaComponent(getSelectedBgColor(holder), 25));
        } else {
            if (holder.background != null)
                DrawableUtils.setColor(holder.background, ColorUtils.setAlphaComponent(getSelectedBgColor(holder), 50));
        }

        if (holder.label != null)
            holder.label.setTextColor(getSelectedTextColor(holder));

        applySelectedIcon(holder);
    }

    private void applyUnselectedStyle(ViewHolder holder) {
        if (holder.background != null)
            DrawableUtils.setColor(holder.background, getUnselectedBgColor(holder));

        if ((context != null) && (holder.label != null))
            holder.label.setTextColor(AttrResolver.resolveAttributeColor(context, R.attr.instabug_survey_mcq_text_color));

        applyUnselectedIcon(holder);
    }

    public String getSelectedAnswer() {
        if (selectedIndex == -1)
            return null;
        return getItem(selectedIndex);
    }

    public void selectAnswer(String answer) {
        if (answer == null || answer.isEmpty())
            return;
        // Unlike initSelection, this match ignores case. It does not call notifyDataSetChanged, so
        // the list shows the change only at its next redraw, and a null or empty answer leaves the
        // current selection in place.
        for (int i = 0; i < getCount(); i++) {
            if (answer.equalsIgnoreCase(getItem(i))) {
                selectedIndex = i;
                return;
            }
        }
    }

    @Override
    public int getCount() {
        if (question == null || question.getOptions() == null)
            return 0;
        return question.getOptions().size();
    }

    @Override
    public String getItem(int i) {
        // Returns the literal text "null", not a null reference, when the question has no options.
        if (question.getOptions() == null)
            return "null";
        return question.getOptions().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates a new row only when no recycled view is passed in; otherwise it reuses the
        // holder stored in that view's tag.
        if (view == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.instabug_survey_mcq_item, null);

            holder.background = view.findViewById(R.id.mcq_item);
            holder.label = view.findViewById(R.id.survey_optional_answer_textview);
            holder.icon = view.findViewById(R.id.selector_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (question.getOptions() != null) {
            if (holder.label != null)
                holder.label.setText(question.getOptions().get(position));
        }

        // Every bind sets one style or the other, because a recycled row may still carry the
        // previous row's selected look.
        if (position == selectedIndex) {
            applySelectedStyle(holder);
        } else {
            applyUnselectedStyle(holder);
        }

        // The label and the icon both get a listener, so tapping either selects the option;
        // listeners are rebuilt on every bind so a recycled row reports its new position.
        if (listener != null && question.getOptions() != null) {
            if (holder.label != null)
                holder.label.setOnClickListener(createClickListener(question.getOptions().get(position), position));

            if (holder.icon != null)
                holder.icon.setOnClickListener(createClickListener(question.getOptions().get(position), position));
        }

        return view;
    }

    protected abstract int getSelectedBgColor(ViewHolder holder);

    protected abstract int getSelectedTextColor(ViewHolder holder);

    protected abstract int getUnselectedBgColor(ViewHolder holder);

    protected abstract void applySelectedIcon(ViewHolder holder);

    protected abstract void applyUnselectedIcon(ViewHolder holder);

}
