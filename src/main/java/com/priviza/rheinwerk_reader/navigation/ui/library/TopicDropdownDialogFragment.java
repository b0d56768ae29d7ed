/*
 * Shows a tree of subtopics as a drill-down list in a dialog anchored top-left. On creation it
 * reads the topic list from the arguments and assigns each node its depth. It then rebuilds the
 * path from the root to the subtopic id stored in DataManager. topicsClickPath holds the ancestors
 * of the list on screen, and currentTopicList is the last ancestor's children, or the root list
 * when the path is empty. Tapping a node with children descends into it. Back and the back icon
 * climb one level. Tapping a leaf saves its id, sends an analytics event, posts SelectedTopicEvent
 * and dismisses the dialog.
 */
package com.priviza.rheinwerk_reader.navigation.ui.library;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.topics.SubTopic;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.event.SelectedTopicEvent;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.AdapterTopics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/*Dialog Fragment to show topic List*/
public class TopicDropdownDialogFragment extends DialogFragment implements AdapterTopics.ISubTopics {
    @Inject DataManager dataManager;
    @Inject GoogleAnalyticManager googleAnalyticManager;

    /**
     * Root-first chain of opened nodes; its last element is the parent of the list on screen and
     * names the header.
     */
    private LinkedList<SubTopic> topicsClickPath;

    private RecyclerView recycleTopic;
    private TextView txtTitleParent;
    private RelativeLayout relativeTitle;
    private final List<SubTopic> defaultTopicList = new ArrayList<>();
    private List<SubTopic> currentTopicList;
    private AdapterTopics adapterTopics;
    private SubTopic selectedSubTopic;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getAppComponent().inject(this);
        // The arguments must hold a non-null list under "topic", or addAll throws.
        List<SubTopic> subTopicList = (List<SubTopic>) getArguments().getSerializable("topic");
        defaultTopicList.addAll(subTopicList);

        int selectedTopicId = dataManager.getSubTopicId();
        setParentNesting(defaultTopicList, null);
        topicsClickPath = findTopics(selectedTopicId, defaultTopicList);

        switch (topicsClickPath.size()) {
            case 0:
                // No match for the saved id: the first root topic is highlighted. This throws if
                // the root list is empty.
                selectedSubTopic = defaultTopicList.get(0);
                currentTopicList = defaultTopicList;
                break;
            case 1:
                selectedSubTopic = topicsClickPath.removeLast();
                currentTopicList = defaultTopicList;
                break;
            default:
                // Example: root A > B > C with C saved gives path [A, B, C]. C becomes the
                // selection, and B's children are shown with [A, B] left as the path.
                selectedSubTopic = topicsClickPath.removeLast();
                currentTopicList = topicsClickPath.getLast().getChildTopics();
                break;
        }
    }

    // sets each topic's nesting level in the tree
    private void setParentNesting(List<SubTopic> nodes, @Nullable SubTopic parent) {
        // Roots get level 0 and each child its parent's level plus one. Every child list must be
        // non-null here, since the loop iterates it without a check.
        int level = parent != null ? parent.getLevel() + 1 : 0;
        for (SubTopic node : nodes) {
            node.setLevel(level);
            setParentNesting(node.getChildTopics(), node);
        }
    }

    @NonNull
    private LinkedList<SubTopic> findTopics(int subTopicId, @Nullable List<SubTopic> nodes) {
        LinkedList<SubTopic> results = new LinkedList<>();
        if (nodes != null) {
            findTopics(results, subTopicId, nodes);
        }

        return results;
    }

    /**
     * Depth-first search that returns true when the id occurs in this subtree. A match is
     * appended, then its own children are searched for the same id. On the way back up, each
     * ancestor of a match is prepended, so results read root to match.
     */
    private boolean findTopics(@NonNull LinkedList<SubTopic> results, int parentId,
            @NonNull List<SubTopic> nodes) {
        boolean found = false;

        for (SubTopic node : nodes) {
            if (node.getId() == parentId) {
                results.addLast(node);
                found = true;

                List<SubTopic> subNodes = node.getChildTopics();
                if (subNodes != null) {
                    findTopics(results, parentId, subNodes);

                }
                break;
            } else {
                List<SubTopic> subNodes = node.getChildTopics();
                if (subNodes != null) {
                    found = findTopics(results, parentId, subNodes);
                    if (found) {
                        results.addFirst(node);
                        break;
                    }
                }
            }
        }

        return found;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.custom_topics,viewGroup, false);
        recycleTopic = view.findViewById(R.id.recycle_topics);
        ImageView backTopic = view.findViewById(R.id.back_topic);
        txtTitleParent = view.findViewById(R.id.title_topic);
        relativeTitle = view.findViewById(R.id.relative_title);

        setParentTitle();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycleTopic.setLayoutManager(layoutManager);

        int selectedTopicId = -1;
        if(selectedSubTopic != null) {
            selectedTopicId = selectedSubTopic.getId();
        }
        adapterTopics = new AdapterTopics(getContext(),currentTopicList, selectedTopicId, this);
        recycleTopic.setAdapter(adapterTopics);

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            // Handling only ACTION_UP acts once per press; returning true keeps the dialog's
            // default back handling from also dismissing it.
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                if (topicsClickPath.size() == 0) {
                    getDialog().dismiss();
                    return true;
                }
                onBackTopics();
                return true;
            }
            return false;
        });

        backTopic.setOnClickListener((event) -> onBackTopics());

        return view;
    }

    void onBackTopics() {
        // go back
        if (topicsClickPath.size() == 0) {
            getDialog().dismiss();
        } else if (topicsClickPath.size() == 1) {
            topicsClickPath.clear();
            currentTopicList = defaultTopicList;
        } else {
            // The node just left becomes the highlight in its parent's list.
            selectedSubTopic = topicsClickPath.removeLast();
            currentTopicList = topicsClickPath.getLast().getChildTopics();
        }

        setParentTitle();
        changeDataList();
    }

    @Override
    public void openSubTopic(int position) {
        SubTopic subTopic = currentTopicList.get(position);
        // The tapped node is pushed even when it is a leaf. The dialog is then dismissed, so that
        // entry is never shown.
        topicsClickPath.addLast(subTopic);

        List<SubTopic> childSubTopics = subTopic.getChildTopics();
        if (childSubTopics.size() > 0) {
            // change path
            currentTopicList = childSubTopics;
            setParentTitle();
            changeDataList();
        } else {
            // get last topic click
            String title = subTopic.getTitle();
            // For a generic "All" leaf, the parent's title is reported instead. Path [X, Java,
            // All] has size 3 and reports "Java".
            if (title.equalsIgnoreCase("All") && topicsClickPath.size() > 2) {
                title = topicsClickPath.get(topicsClickPath.size() - 2).getTitle();
            }
            googleAnalyticManager.sendEvent(
                    "List-Theme",
                    "theme select (Filter Topics)",
                    title);

            // save SubTopicId, if item has no child
            dataManager.saveSubTopicId(subTopic.getId());

            EventBus.getDefault().post(new SelectedTopicEvent());
            getDialog().dismiss();
        }
    }

    void setParentTitle() {
        if (topicsClickPath.size() == 0) {
            relativeTitle.setVisibility(View.GONE);
        } else {
            relativeTitle.setVisibility(View.VISIBLE);
            txtTitleParent.setText(topicsClickPath.getLast().getTitle());
        }
    }

    void changeDataList(){
        // A new adapter is built on each change, and selectedSubTopic must be non-null here;
        // onCreate always sets it.
        adapterTopics = new AdapterTopics(getContext(),currentTopicList, selectedSubTopic.getId(), this);
        recycleTopic.setAdapter(adapterTopics);
    }
}
