/*
 * Holds one node of a topic tree that Gson fills from nested child_topics arrays and that can be
 * passed on as Serializable.
 */
package com.priviza.rheinwerk_reader.mod.models.topics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A topic of the library with its child topics; level is the depth computed on the client.
 */
public class SubTopic implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("child_topics")
    private List<SubTopic> childTopics;
    /**
     * level is exposed like the other fields, so Gson both reads and writes it under the "level"
     * key.
     */
    @Expose
    @SerializedName("level")
    private int level;

    public SubTopic() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    /**
     * On the first call, a null list is replaced by an empty one that is stored, so children added
     * to the returned list stay in this topic.
     */
    public List<SubTopic> getChildTopics() { return childTopics == null ? (childTopics = new ArrayList<>()) : childTopics; }
    public void setChildTopics(List<SubTopic> childTopics) { this.childTopics = childTopics; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
}
