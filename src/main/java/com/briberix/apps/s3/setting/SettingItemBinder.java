/*
 * Base class for filling settings list rows. Each bind method finds the title, summary, check box
 * or more-popup views inside a row view, sets their text and images, and greys them out when the
 * row is disabled. Subclasses supply the rows and call these helpers with string resource ids. The
 * shorter overloads pass enabled as true, and the string-resource variant resolves the text
 * through the stored context before delegating.
 */
package com.briberix.apps.s3.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberix.apps.sc.R;

public abstract class SettingItemBinder
{
	private Context context;

	public SettingItemBinder(Context context)
	{
		this.context = context;
	}

	protected Context getContext()
	{
		return context;
	}

	protected void bindSection(View v, int titleRes)
	{
		// Each helper looks up views by id inside v; if the row layout lacks that id, findViewById
		// returns null and the following call throws NullPointerException.
		TextView section = (TextView) v.findViewById(R.id.section);
		section.setText(titleRes);
	}

	protected void bindStringMoreItem(View v, int titleRes, int summaryRes)
	{
		bindStringMoreItem(v, titleRes, summaryRes, true);
	}

	/**
	 * Unlike the switch binder, this sets only the check image and leaves the text colours and the
	 * enabled flag of v unchanged.
	 */
	protected void bindCheckableItemWithState(View v, int titleRes, int summaryRes,
	                                          boolean checked)
	{
		TextView title = (TextView) v.findViewById(R.id.title);
		TextView summary = (TextView) v.findViewById(R.id.summary);

		title.setText(titleRes);
		summary.setText(summaryRes);

		ImageView iv = (ImageView) v.findViewById(R.id.check_box);
		if (checked)
		{
			iv.setImageResource(R.drawable.apptheme_btn_check_on_holo_light);
		}
		else
		{
			iv.setImageResource(R.drawable.apptheme_btn_check_off_holo_light);
		}
	}

	protected void bindTextItem(View v, int titleRes, String summary)
	{
		bindTextItemWithState(v, titleRes, summary, true);
	}

	protected void bindTextItemWithState(View v, int titleRes, String summary,
	                                     boolean enabled)
	{
		TextView title = (TextView) v.findViewById(R.id.title);
		TextView summText = (TextView) v.findViewById(R.id.summary);
		ImageView iv = (ImageView) v.findViewById(R.id.more_popup);

		title.setText(titleRes);
		summText.setText(summary);

		if (enabled)
		{
			// The two-argument getColor with a null theme is used from Marshmallow on; older
			// versions fall back to the single-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				title.setTextColor(context.getResources().getColor(R.color.dark_gray, null));
				summText.setTextColor(context.getResources().getColor(R.color.medium_gray, null));
			}
			else
			{
				title.setTextColor(context.getResources().getColor(R.color.dark_gray));
				summText.setTextColor(context.getResources().getColor(R.color.medium_gray));
			}

			iv.setImageResource(R.drawable.ic_more_popup);
		}
		else
		{
			// Disabled rows use light_gray for both title and summary, together with the disabled
			// popup icon.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				title.setTextColor(context.getResources().getColor(R.color.light_gray, null));
				summText.setTextColor(context.getResources().getColor(R.color.light_gray, null));
			}
			else
			{
				title.setTextColor(context.getResources().getColor(R.color.light_gray));
				summText.setTextColor(context.getResources().getColor(R.color.light_gray));
			}

			iv.setImageResource(R.drawable.ic_more_popup_disabled);
		}

		// A disabled v does not call its click listener, so the row stops responding to taps.
		v.setEnabled(enabled);
	}

	protected void bindSwitchItem(View v, int titleRes, boolean checked)
	{
		bindSwitchItemWithState(v, titleRes, checked, true);
	}

	protected void bindSwitchItemWithState(View v, int titleRes, boolean checked,
	                                       boolean enabled)
	{
		TextView title = (TextView) v.findViewById(R.id.title);

		title.setText(titleRes);

		ImageView iv = (ImageView) v.findViewById(R.id.check_box);
		// Four images cover the checked and enabled combinations; for example, checked but
		// disabled shows the on-disabled drawable.
		if (checked)
		{
			if (enabled)
			{
				iv.setImageResource(R.drawable.apptheme_btn_check_on_holo_light);
			}
			else
			{
				iv.setImageResource(R.drawable.apptheme_btn_check_on_disabled_holo_light);
			}
		}
		else
		{
			if (enabled)
			{
				iv.setImageResource(R.drawable.apptheme_btn_check_off_holo_light);
			}
			else
			{
				iv.setImageResource(R.drawable.apptheme_btn_check_off_disabled_holo_light);
			}
		}

		if (enabled)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				title.setTextColor(context.getResources().getColor(R.color.dark_gray, null));
			}
			else
			{
				title.setTextColor(context.getResources().getColor(R.color.dark_gray));
			}
		}
		else
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				title.setTextColor(context.getResources().getColor(R.color.light_gray, null));
			}
			else
			{
				title.setTextColor(context.getResources().getColor(R.color.light_gray));
			}
		}

		v.setEnabled(enabled);
	}

	/**
	 * The cast throws ClassCastException if the context given to the constructor is not an
	 * Activity.
	 */
	protected Activity getActivity()
	{
		return (Activity) context;
	}

	protected void bindMoreItem(View v, int titleRes)
	{
		bindMoreItemWithState(v, titleRes, true);
	}

	protected void bindStringMoreItem(View v, int titleRes, int summaryRes, boolean enabled)
	{
		// The summary resource is resolved to a string here so that bindTextItemWithState, which
		// takes text, can be reused.
		String summary = context.getString(summaryRes);
		bindTextItemWithState(v, titleRes, summary, enabled);
	}

	/**
	 * Works like bindTextItemWithState but without a summary view.
	 */
	protected void bindMoreItemWithState(View v, int titleRes, boolean enabled)
	{
		TextView title = (TextView) v.findViewById(R.id.title);
		ImageView iv = (ImageView) v.findViewById(R.id.more_popup);

		title.setText(titleRes);

		if (enabled)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				title.setTextColor(context.getResources().getColor(R.color.dark_gray, null));
			}
			else
			{
				title.setTextColor(context.getResources().getColor(R.color.dark_gray));
			}

			iv.setImageResource(R.drawable.ic_more_popup);
		}
		else
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				title.setTextColor(context.getResources().getColor(R.color.light_gray, null));
			}
			else
			{
				title.setTextColor(context.getResources().getColor(R.color.light_gray));
			}

			iv.setImageResource(R.drawable.ic_more_popup_disabled);
		}

		v.setEnabled(enabled);
	}
}
