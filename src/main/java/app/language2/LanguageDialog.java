/*
 * Builds a single-choice list of every name in LanguageList.languages, in that list's order, so a
 * row's position is also that language's index there. SearchDialog provides the layout hook, the
 * listener and dismiss.
 */
package app.language2;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.language.Language;
import app.language.LanguageList;
import graph.search.dialog.SearchDialog;

import com.language.translator.audio.fast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Language picker: lists LanguageList.languages with the current language checked. A tap hands
 * the entry's index in LanguageList.languages, as a decimal string, to the listener and closes
 * the dialog.
 */
public class LanguageDialog extends SearchDialog {
    public Language current;

    public LanguageDialog(Context context, Language current) {
        super(context);
        this.current = current;
    }

    @Override
    public int getLayoutId() {
        return R.layout.language_dialog;
    }

    @Override
    public void initViews() {
        List<String> names = new ArrayList<>();
        for (Language language : LanguageList.languages) {
            names.add(language.name);
        }
        ListView list = findViewById(R.id.language_list);
        // Rows use the platform single-choice layout, so each row shows a check mark. The names
        // list is built in the same order as LanguageList.languages, so row positions and list
        // indexes match.
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The checked row is found with indexOf, so the current language is matched by
        // Language.equals against the list entries.
        list.setItemChecked(LanguageList.languages.indexOf(current), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position goes out as its decimal string, e.g. the third row sends "2".
                    // The receiver parses it back to index LanguageList.languages.
                    listener.onResult(String.valueOf(position));
                }
                // Runs on every tap, with or without a listener, so a choice always closes the
                // dialog.
                dismiss();
            }
        });
    }
}
