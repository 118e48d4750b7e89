/*
 * Builds a bottom popup holding one five-row wheel whose texts depend on the field: male/female
 * for sex, otherwise a formatted list from PickerData. The wheel starts on the current value's
 * index, and every turn both moves the adapter's highlight and reports the new index to the
 * callback at once, before OK is pressed. OK closes the popup and then runs the caller's listener.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.yf.numberpicker.EditInfoWheelView;
import com.yf.numberpicker.WheelTextAdapter;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.login.entity.PickerData;
import com.yf.smart.weloopx.module.login.presenter.AccountInfoView;
import com.yf.smart.weloopx.module.personal.entity.AccountInfoField;

import java.util.Arrays;
import java.util.List;

/**
 * Bottom popup with one wheel for a profile field; each turn reports the wheel index to
 * AccountInfoView.onFieldChanged (sex 0 male / 1 female, other fields index into PickerData).
 */
public class AttributePopupWindow extends PopupWindow {

    /**
     * currentValue is a raw field value, such as a height or a year, not a wheel index; indexOf
     * converts it.
     */
    public AttributePopupWindow(Activity activity, View.OnClickListener listener, int currentValue,
                                final AccountInfoField field, final AccountInfoView callback, PickerData data) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_attribute, null);
        EditInfoWheelView wheel = (EditInfoWheelView) view.findViewById(R.id.wheel_attribute);
        final WheelTextAdapter adapter = new WheelTextAdapter(activity, texts(activity, field, data));
        int index = indexOf(field, data, currentValue);
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(index);
        // The adapter's highlight is set to the same index as the wheel, so the starting row is
        // drawn selected.
        adapter.setSelectedIndex(index);
        wheel.addChangingListener((w, oldValue, newValue) -> {
            adapter.setSelectedIndex(newValue);
            // The adapter is set again so the wheel redraws its rows with the new highlight.
            w.setViewAdapter(adapter);
            callback.onFieldChanged(newValue, field);
        });
        view.findViewById(R.id.btn_attribute_ok).setOnClickListener(v -> {
            // Dismissed first, so the caller's listener runs with the popup already closed.
            dismiss();
            listener.onClick(v);
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A fully transparent background drawable, so only the inflated layout shows while the
        // focusable popup can still be closed by Back or an outside touch.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private static List<String> texts(Activity activity, AccountInfoField field, PickerData data) {
        switch (field) {
            case SEX:
                return Arrays.asList(activity.getString(R.string.male), activity.getString(R.string.female));
            case BIRTH:
                return data.getBirthYears().getValueFormatList();
            case HEIGHT:
                return data.getHeights().getValueFormatList();
            case WEIGHT:
                return data.getWeights().getValueFormatList();
            // Every field besides sex, birth, height and weight falls to the step-goal list, here
            // and in indexOf.
            default:
                return data.getStepGoals().getValueFormatList();
        }
    }

    private static int indexOf(AccountInfoField field, PickerData data, int value) {
        switch (field) {
            case SEX:
                // Only 1 selects female; 0 and any other value start the wheel on male.
                return value == 1 ? 1 : 0;
            case BIRTH:
                // Any negative index is clamped to 0, so a value not in the list starts the wheel
                // on its first row.
                return Math.max(0, data.getBirthYears().indexOf(value));
            case HEIGHT:
                return Math.max(0, data.getHeights().indexOf(value));
            case WEIGHT:
                return Math.max(0, data.getWeights().indexOf(value));
            default:
                return Math.max(0, data.getStepGoals().indexOf(value));
        }
    }
}
