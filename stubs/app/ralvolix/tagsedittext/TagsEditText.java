package ralvolix.tagsedittext;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TagsEditText library, which no registry reachable here serves: an EditText
 * whose tags are the comma-separated entries of its text, shown joined with the Persian comma.
 */
public class TagsEditText extends EditText {

    public TagsEditText(Context context) {
        super(context);
    }

    public TagsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTags(String... tags) {
        setText(TextUtils.join("\u060c ", tags));
    }

    /**
     * The text split on Latin and Persian commas, each tag trimmed.
     */
    public List<String> getTags() {
        List<String> tags = new ArrayList<>();
        for (String tag : getText().toString().split("[,\u060c]")) {
            tags.add(tag.trim());
        }
        return tags;
    }
}
