/*
 * A linkage scene that holds child linkages in a list and passes size, emptiness, add and remove
 * straight to that list. The four-argument constructor keeps the caller's list reference, so later
 * changes through either reference are seen by both. The three-argument one starts with an empty
 * ArrayList.
 */
package com.obbetia.scene;

import java.util.ArrayList;
import java.util.List;

public class LinkageSceneGroup extends LinkageScene {

    List<LinkageScene> linkages;

    public List<LinkageScene> getLinkages() {
        return linkages;
    }

    public int size() {
        return linkages.size();
    }

    public boolean isEmpty() {
        return linkages.isEmpty();
    }

    public boolean addLinkage(LinkageScene linkage) {
        return linkages.add(linkage);
    }

    /**
     * Removes the first child that matches by Scene.equals, which compares scene ids through
     * Utils.equals.
     */
    public boolean removeLinkage(Object o) {
        return linkages.remove(o);
    }

    public LinkageSceneGroup(String id, String name, String description, List<LinkageScene> linkages) {
        super(id, name, description);
        this.linkages = linkages;
    }

    public LinkageSceneGroup(String id, String name, String description) {
        super(id, name, description);
        this.linkages = new ArrayList<>(3);
    }
}
