package com.renriren.eprocurement.tools.c4tNew.preparation.xstream;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("jv-orgs")
public class JointVentureList {
    /** List of org ids of the orgs comprising the joint venture. */
    @XStreamImplicit(itemFieldName="jv-org")
    private List<Long> jvOrgs;

    public List<Long> getJvOrgs() {
        return jvOrgs;
    }

    public void setJvOrgs(final List<Long> jvOrgs) {
        this.jvOrgs = jvOrgs;
    }


}
