/*
 * Reads the stored topic tree through FileUtil on each call and flattens it into a fresh map from
 * id to title, visiting each parent before its children.
 */
package com.priviza.rheinwerk_reader.utility.utils;

import android.content.Context;

import com.priviza.rheinwerk_reader.mod.models.topics.SubTopic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Topic titles by topic id, over all levels of the stored topic tree.
 */
public class TopicsMapHolderUtil {

    private final Context context;

    @Inject
    public TopicsMapHolderUtil(Context context) {
        this.context = context;
    }

    public Map<Integer, String> getTopicsMapIntoStorage() {
        Map<Integer, String> map = new HashMap<>();
        addTopics(map, FileUtil.getTopicsListIntoStorage(context));
        return map;
    }

    private static void addTopics(Map<Integer, String> map, List<SubTopic> topics) {
        if (topics == null) return;
        for (SubTopic topic : topics) {
            // The first title seen for an id wins, so a parent keeps its entry when a child
            // repeats its id. The null check above also covers topics that have no children.
            if (!map.containsKey(topic.getId())) map.put(topic.getId(), topic.getTitle());
            addTopics(map, topic.getChildTopics());
        }
    }
}
