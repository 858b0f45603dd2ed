/*
 * Fills in the McqAdapter styling hooks. The SDK primary color is used for the selected background
 * and the selected icon tint. Theme attributes resolved from context supply the selected text
 * color, the unselected background and the unselected icon tint.
 */
package app.survey.mcq;

import android.app.Activity;
import android.widget.ImageView;

import com.instabug.library.core.InstabugCore;
import com.instabug.library.util.AttrResolver;
import com.instabug.survey.R;

import model.SurveyQuestion;

public class PrimaryMcqAdapter extends McqAdapter {

    public PrimaryMcqAdapter(Activity context, SurveyQuestion question, OptionClickListener listener) {
        super(context, question, listener);
    }

    @Override
    protected int getSelectedBgColor(ViewHolder holder) {
        return InstabugCore.getPrimaryColor();
    }

    @Override
    protected int getSelectedTextColor(ViewHolder holder) {
        return AttrResolver.resolveAttributeColor(context, R.attr.instabug_survey_mcq_text_color_selected);
    }

    @Override
    protected int getUnselectedBgColor(ViewHolder holder) {
        return AttrResolver.resolveAttributeColor(context, R.attr.instabug_survey_mcq_unselected_bg);
    }

    @Override
    protected void applySelectedIcon(ViewHolder holder) {
        // Both icon hooks return early when the row has no icon view; otherwise they set a tint
        // and switch between the selected and unselected drawables.
        ImageView icon = holder.icon;
        if (icon == null)
            return;
        icon.setColorFilter(InstabugCore.getPrimaryColor());
        holder.icon.setImageResource(R.drawable.ibg_survey_ic_mcq_selected);
    }

    @Override
    protected void applyUnselectedIcon(ViewHolder holder) {
        ImageView icon = holder.icon;
        if (icon == null)
            return;
        icon.setColorFilter(AttrResolver.resolveAttributeColor(context, R.attr.instabug_survey_mcq_radio_icon_color));
        holder.icon.setImageResource(R.drawable.ibg_survey_ic_mcq_unselected);
    }

}
