/*
 * Shows a checkbox-style preference whose title wraps to at most three lines and which passes
 * clicks to an optional listener instead of toggling itself.
 */
package jp.telbevo.reader.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import app.prefs.OnRadioButtonClickedListener;

/** ラジオボタン用 Preference クラス
 */
@SuppressLint("ResourceType")
public class RadioButtonPreference extends CheckBoxPreference
{
    /**
     * Public and checked on every click; while null, clicks do nothing. The listener receives this
     * preference as its argument.
     */
    public OnRadioButtonClickedListener onRadioButtonClickedListener = null;

    /**
     * コンストラクタ
     * @param context Context
     * @param attrs AttributSet
     */
    public RadioButtonPreference(Context context, AttributeSet attrs)
    {
        // Uses the platform checkbox preference style as the default style attribute, so this
        // preference is styled like a standard checkbox preference.
        super(context, attrs, android.R.attr.checkBoxPreferenceStyle);
        setLayoutResource(2131493155);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);

        TextView tvTitle = (TextView) holder.itemView.findViewById(android.R.id.title);

        if (tvTitle != null)
        {
            // Turns off single-line mode so long titles can wrap; the next line caps the wrap at
            // three lines.
            tvTitle.setSingleLine(false);
            tvTitle.setMaxLines(3);        // 最大行数指定
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick()
    {
        // super.onClick() is not called, so the base class never toggles the checked state here.
        // Only the listener can change it.
        if (onRadioButtonClickedListener != null)
        {
            onRadioButtonClickedListener.onRadioButtonClicked(this);
        }
    }
}
