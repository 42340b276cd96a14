/*
 * List adapter that shows each row map as a key label and an editable value field, and writes
 * edits back into the map's "Value" entry. Type 0 rows take decimal input of up to seven
 * characters. Type 1 rows store an index into CheckUtils.listItem01: the field shows the matching
 * text, typing is disabled, and a tap opens a CheckType1Dialog listing entries 0 to Max. A
 * TextWatcher turns the shown text back into its index before storing it, so the maps always hold
 * indices for known type 1 choices. Each row reads the keys Value, Type, Max, Min, Hint and Key.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Check;
import com.dranefen.doctor.android.labcheck.CheckUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TypeItemAdapter extends BaseAdapter {

    /**
     * The caller's row maps themselves; edits are put straight into them.
     */
    private List<Map<String, Object>> bindDataList;
    private BaseApplication baseApplication;
    private CheckType1Dialog cType1Dialog;
    private Context context;

    public TypeItemAdapter(List<Map<String, Object>> dataList, BaseApplication ba, Context _context) {
        bindDataList = dataList;
        baseApplication = ba;
        context = _context;
    }

    @Override
    public int getCount() {
        return bindDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return bindDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        // String.valueOf turns a missing Value into the text "null" before Check.checkStr sees it.
        String strValue = Check.checkStr(String.valueOf(bindDataList.get(position).get("Value")));
        strValue = Check.checkStr(strValue);

        // converView is never reused; each call inflates a new row, so listeners on older rows are
        // not carried over.
        View view = LayoutInflater.from(baseApplication).inflate(R.layout.add_record_lvitem_all, null);
        final EditText txtValue = (EditText) view.findViewById(R.id.trli_value);
        txtValue.setText(strValue);
        // Type, Max and Min must be present; toString on a missing key throws
        // NullPointerException.
        int intType = Integer.parseInt(bindDataList.get(position).get("Type").toString());
        String max = bindDataList.get(position).get("Max").toString();
        bindDataList.get(position).get("Min").toString();

        if (intType == 0) {
            txtValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
            txtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (intType == 1) {
            if (!strValue.isEmpty()) {
                // A stored index past the end of the list is shown as the raw number in red.
                // Otherwise it becomes the text, e.g. "2" or "2.0" show listItem01[2]. Non-numeric
                // text makes the parse throw.
                if (Float.parseFloat(strValue) >= CheckUtils.listItem01.length) {
                    txtValue.setTextColor(Color.parseColor("#FF0000"));
                } else {
                    strValue = CheckUtils.listItem01[(int)Double.parseDouble(strValue)];
                }
            }
            final List<String> typeList = new ArrayList<String>();
            txtValue.setKeyListener(null);
            // Offers indices 0 through Max inclusive, e.g. Max 3 gives four choices; Max must stay
            // below listItem01.length.
            for (int i = 0; i <= Check.checkDouble(max); i++) {
                typeList.add(CheckUtils.listItem01[i]);
            }
            txtValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDialog(position, typeList, v);
                }
            });
        }

        String strHint = bindDataList.get(position).get("Hint").toString();
        // Type 1 rows and rows with hint "~" use the default hint that CheckUtils.fieldType gives
        // for their type, so the type must index into that array.
        if (!strHint.equals("~") && intType != 1) {
            txtValue.setHint(strHint);
        } else {
            txtValue.setHint(CheckUtils.fieldType[intType]);
        }
        TextView laKey = (TextView) view.findViewById(R.id.trli_key);
        laKey.setText(bindDataList.get(position).get("Key").toString());
        // Added after the first setText, so only the setText below fires it. That call writes the
        // shown value straight back; e.g. a type 1 row holding "2" shows listItem01[2], and the
        // watcher stores "2" again.
        txtValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For type 1 the shown text is turned back into its index; text not in the list
                // is kept as it is.
                String cuValue = s.toString();
                if (Integer.parseInt(bindDataList.get(position).get("Type").toString()) == 1) {
                    if (!cuValue.isEmpty() && Arrays.asList(CheckUtils.listItem01).contains(cuValue)) {
                        cuValue = String.valueOf(getIndex(cuValue));
                    }
                }
                bindDataList.get(position).put("Value", cuValue);
            }
        });

        // A zero value is shown as an empty field, and the watcher then stores "" as the row's
        // Value.
        if (strValue.equals("0.0")) {
            txtValue.setText("");
        } else {
            txtValue.setText(strValue);
        }
        return view;
    }

    /**
     * Returns the index of the first matching entry, or 0 when none matches; afterTextChanged only
     * calls it after checking that the text is in the list.
     */
    private int getIndex(String str) {
        int result = 0;
        for (int i = 0; i < CheckUtils.listItem01.length; i++) {
            if (CheckUtils.listItem01[i].equals(str)) {
                result = i;
                break;
            }
        }
        return result;
    }

    private void ShowDialog(final int position, List<String> list, View v) {
        final EditText txt = (EditText) v;
        cType1Dialog = new CheckType1Dialog(context, list);
        cType1Dialog.setOnOKListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map first gets the shown text; setText then fires the watcher, which
                // replaces it with the entry's index.
                bindDataList.get(position).put("Value", cType1Dialog.selectedValue);
                txt.setText(cType1Dialog.selectedValue);
                cType1Dialog.dismiss();
            }
        });
        cType1Dialog.show();
    }
}
