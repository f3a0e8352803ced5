/*
 * Serializable holder for one SchemeObjective, a sub text and a list of SchemeObjective. Its plain
 * getters and setters store and return the references as given. Serializing an instance works only
 * if the SchemeObjective values it holds are themselves serializable.
 */
package com.health.client.common.scheme.treeview.adapter;

import com.jalvofen.health.core.domain.rehab.SchemeObjective;

import java.io.Serializable;
import java.util.List;

public class SchemeObjectiveBean implements Serializable {
    private SchemeObjective schemeObjective;
    private String subContent;
    private List<SchemeObjective> schemeObjectiveList;

    public SchemeObjective getSchemeObjective() {
        return schemeObjective;
    }

    public void setSchemeObjective(SchemeObjective schemeObjective) {
        this.schemeObjective = schemeObjective;
    }

    public String getSubContent() {
        return subContent;
    }

    public void setSubContent(String subContent) {
        this.subContent = subContent;
    }

    public List<SchemeObjective> getSchemeObjectiveList() {
        return schemeObjectiveList;
    }

    public void setSchemeObjectiveList(List<SchemeObjective> schemeObjectiveList) {
        this.schemeObjectiveList = schemeObjectiveList;
    }
}
