/*
 * Builds the C4TTreeNode tree for a tender from its body, lots, envelopes, sections and criteria,
 * and gives each node state flags saying whether its subtree holds criteria and whether it is
 * complete. Calls enter through createNodes(C4TBody) or createNodes(List, boolean) and go to
 * createNodesForLot. That method hands each lot's envelopes to createNodesForEnvelope, which
 * recurses into sections through the five-argument createNodes, and each level derives its own
 * state from its children's states. While building, the methods also write context back into the
 * model objects: lot and envelope ids, envelope and section types, multi-item flags and attachment
 * file sizes. The propagate methods walk the same model objects to copy an edited value to each
 * criterion that shares a master id.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.utils;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.JTreeC4TCompopnentType;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNodeState;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNodeState.C4TTreeNodeHasCriterions;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNodeState.C4TTreeNodeIsCompleted;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TLot;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TMeasure;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TPrice;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TTax;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TVat;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TYear;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamConstants;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TSectionComponent;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.JTreeC4TCompopnent;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * Has only static methods and no fields, so each call works only on the nodes and model objects
 * passed in.
 */
public class JTreeC4TComponentUtils {

    /**
     * Precondition: the list must hold only C4TLot objects when isWithLots is true, and only
     * C4TEnvelope objects otherwise, or the casts below throw ClassCastException. Passing null as
     * the root makes the called method create a fresh body root.
     */
    public static C4TTreeNode createNodes(List<JTreeC4TCompopnent> jComponents, boolean isWithLots) {

        // The list is copied into a typed list so the lot or envelope builder can be called with
        // its own element type.
        if (isWithLots) {
            List<C4TLot> lots = new ArrayList<C4TLot>();
            for (JTreeC4TCompopnent jComp : jComponents) {
                lots.add((C4TLot) jComp);
            }
            return JTreeC4TComponentUtils.createNodesForLot(lots, null);
        } else {
            List<C4TEnvelope> envelopes = new ArrayList<C4TEnvelope>();
            for (JTreeC4TCompopnent jComp : jComponents) {
                envelopes.add((C4TEnvelope) jComp);
            }
            return JTreeC4TComponentUtils.createNodesForEnvelope(envelopes, null);
        }
    }

    /**
     * Builds the full tree for a loaded body: the body becomes the root, its sorted envelopes are
     * attached directly, and then each lot is attached with its own envelope subtree. Renaming the
     * body mutates the caller's object, so its display name becomes the localized tender label.
     */
    public static C4TTreeNode createNodes(C4TBody body) {

        body.setName(C4TApplicationResources.getLabel("label.tender"));
        C4TTreeNode root = new C4TTreeNode(body);
        // The body root never reports criteria or completeness; both flags are NotSupported.
        C4TTreeNodeState state = new C4TTreeNodeState(JTreeC4TCompopnentType.C4TBody,
                        C4TTreeNodeHasCriterions.NotSupported, C4TTreeNodeIsCompleted.NotSupported);
        root.setState(state);

        // Null or empty envelope and lot lists are skipped, so a body with neither yields a single
        // root node with the NotSupported state.
        if (body.getEnvelopes() != null && body.getEnvelopes().size() > 0) {
            // Sorting changes the body's own list in place, so the model order and the tree order
            // match afterwards.
            Collections.sort(body.getEnvelopes());
            // With a body root, rootType stays C4TBody inside createNodesForEnvelope, so that call
            // resets the root state to NotSupported again and does not aggregate envelope flags
            // into the body.
            root = createNodesForEnvelope(body.getEnvelopes(), root);
        }
        if (body.getLots() != null && body.getLots().size() > 0) {
            root = createNodesForLot(body.getLots(), root);
        }

        return root;
    }

    /**
     * Adds one node per lot under the root, each carrying its envelopes as children, and returns
     * the root it worked on. Each lot's state comes from createNodesForEnvelope aggregating over
     * that lot's envelopes.
     */
    public static C4TTreeNode createNodesForLot(List<C4TLot> lots, C4TTreeNode root) {

        // Without a caller root, a new body named with the tender label is created and given the
        // NotSupported state, so the cast on the next step holds in both cases.
        if (root == null) {
            root = new C4TTreeNode(new C4TBody(C4TApplicationResources.getLabel("label.tender")));
            C4TTreeNodeState state = new C4TTreeNodeState(JTreeC4TCompopnentType.C4TBody,
                            C4TTreeNodeHasCriterions.NotSupported, C4TTreeNodeIsCompleted.NotSupported);
            root.setState(state);
        }
        // The root's user object must be a C4TBody; its multi-item setting is copied into every
        // lot before the lot's envelopes are built.
        C4TBody body = (C4TBody) root.getUserObject();

        for (C4TLot lot : lots) {
            // This must happen before createNodesForEnvelope, which reads the lot's multi-item
            // value to choose how a financial envelope is evaluated.
            lot.setMulti_item(body.getMulti_item());
            C4TTreeNode lotNode = new C4TTreeNode(lot);
            // The lot's envelope list is sorted in place and must not be null here, unlike the
            // body lists in createNodes(C4TBody).
            Collections.sort(lot.getNodes());
            lotNode = createNodesForEnvelope(lot.getNodes(), lotNode);
            root.add(lotNode);
        }

        return root;
    }

    /**
     * Adds one node per envelope under the root and gives each envelope a state computed from its
     * criteria and sections. When the root is a lot node, the lot's state is the aggregate: it has
     * criteria if any envelope has them, and it is incomplete if any envelope is incomplete. Any
     * other root ends up with the NotSupported body state. A null root gets a new body named
     * "Start".
     */
    public static C4TTreeNode createNodesForEnvelope(List<C4TEnvelope> envelopes, C4TTreeNode root) {
        String lotId = null;
        // These defaults hold when the root is not a lot: no lot id is stamped on criteria, the
        // multi-item flag is false, and the final root state is the body's NotSupported state.
        Boolean multiItem = false;
        JTreeC4TCompopnentType rootType = JTreeC4TCompopnentType.C4TBody;

        if (root == null) {
            root = new C4TTreeNode(new C4TBody("Start"));
        } else {
            JTreeC4TCompopnent userObject = (JTreeC4TCompopnent) root.getUserObject();
            if (userObject.getJType().equals(JTreeC4TCompopnentType.C4TLot)) {
                C4TLot lot = (C4TLot) userObject;
                multiItem = lot.getMulti_item().getValue();
                // A lot without an id gives an empty lot id rather than null, so the null checks
                // below still stamp the empty string on the criteria.
                lotId = (lot.getId() != null ? lot.getId().toString() : "");
                rootType = JTreeC4TCompopnentType.C4TLot;
            }
        }

        // Root aggregates start optimistic and are only ever lowered: a single incomplete envelope
        // makes the lot incomplete.
        C4TTreeNodeIsCompleted isCompletedRoot = C4TTreeNodeIsCompleted.True;
        C4TTreeNodeHasCriterions hasCriterionsRoot = C4TTreeNodeHasCriterions.False;

        for (C4TEnvelope en : envelopes) {
            // The envelope inherits the lot's multi-item flag, or false when the root is not a
            // lot.
            en.setMulti_item(multiItem);
            C4TTreeNode enNode = new C4TTreeNode(en);
            C4TTreeNodeIsCompleted isCompleted = C4TTreeNodeIsCompleted.True;
            C4TTreeNodeHasCriterions hasCriterions = C4TTreeNodeHasCriterions.False;

            // An envelope with no node list keeps the defaults, so it counts as complete and
            // without criteria.
            if (en.getNodes() != null) {

                // For all but financial envelopes seting
                // the type of the section
                // Financial is handled differently
                if (!(C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL.equalsIgnoreCase(en.getType()))) {
                    // Non-financial envelopes are sorted in place, and each child is either a
                    // criterion directly under the envelope or a section whose subtree is built
                    // recursively.
                    Collections.sort(en.getNodes());
                    for (C4TSectionComponent sc : en.getNodes()) {
                        switch (sc.getJType()) {
                            case C4TCriterion:
                                C4TCriterion criterion = (C4TCriterion) sc;
                                // Only lot-based trees stamp a lot id; the envelope type is
                                // stamped as both the envelope type and the section type of a
                                // criterion sitting directly under the envelope.
                                if (lotId != null) {
                                    criterion.setLotId(lotId);
                                }
                                criterion.setEnvelopeType(en.getType());
                                criterion.setEnvelopeId(en.getId());
                                criterion.setSectionType(en.getType());
                                // For file criteria with a non-empty value, the size of the
                                // attachment at the derived absolute path is stored; a missing
                                // file leaves the size as it was.
                                if (criterion.getType().equalsIgnoreCase("FILE")) {
                                    if (criterion.getValue() != null && criterion.getValue().length() != 0) {
                                        String absoluteAttachmentPath = FileUtils.makeAbsoluteAttachmentPath(criterion);
                                        File attachment = new File(absoluteAttachmentPath);
                                        if (attachment != null && attachment.exists()) {
                                            criterion.setFileSize(attachment.length());
                                        }
                                    }
                                }

                                // Once False, this stays False for the rest of the envelope.
                                if (!C4TXStreamUtil.isCriterionCompleted(criterion)) {
                                    isCompleted = C4TTreeNodeIsCompleted.False;

                                }
                                hasCriterions = C4TTreeNodeHasCriterions.True;
                                break;
                            case C4TSection:
                                C4TSection c4tSec = (C4TSection) sc;
                                // The section takes the envelope's type, and the recursive call
                                // passes this type down as the section type of every nested
                                // criterion and section.
                                c4tSec.setType(en.getType());
                                C4TTreeNode grandpa = new C4TTreeNode(c4tSec);

                                if (!(c4tSec.getNodes().isEmpty())) {
                                    // The recursive call fills grandpa with children and sets its
                                    // state and criterion counts; an empty section is added
                                    // without either.
                                    grandpa = createNodes(c4tSec.getNodes(), grandpa, c4tSec.getType(), en.getId(), lotId);
                                }

                                C4TTreeNodeState childState = grandpa.getState();

                                boolean isUseCertificate = c4tSec.isUseCertificate();
                                if (!isUseCertificate) {
                                    // Only a False flag from the child changes the envelope; True
                                    // or NotSupported leaves the current value alone.
                                    switch (childState.getIsCompleted()) {
                                        case False:
                                            isCompleted = C4TTreeNodeIsCompleted.False;
                                            break;
                                    }
                                } else {
                                    // A certificate section never marks the envelope incomplete,
                                    // and it keeps any incompleteness from its siblings.
                                }

                                // Any section, even an empty one, marks the envelope as having
                                // criteria.
                                hasCriterions = C4TTreeNodeHasCriterions.True;
                                enNode.add(grandpa);
                                break;
                        }
                    }
                } else {
                    // This is financial envelope.
                    if (rootType.equals(JTreeC4TCompopnentType.C4TLot) && multiItem) {
                        // It is handled differently
                        Boolean awardedPerItem = en.getAwarded_per_item().getValue();
                        for (C4TSectionComponent sc : en.getNodes()) {
                            switch (sc.getJType()) {
                                case C4TCriterion:
                                    hasCriterions = C4TTreeNodeHasCriterions.True;
                                    C4TCriterion criterion = (C4TCriterion) sc;
                                    if (lotId != null) {
                                        criterion.setLotId(lotId);
                                    }
                                    criterion.setEnvelopeType(en.getType());
                                    criterion.setEnvelopeId(en.getId());

                                    // When not awarded per item, any criterion with a zero unit
                                    // price makes the envelope incomplete, mandatory or not.
                                    if (criterion.getUnit_price().doubleValue() == 0.0 && awardedPerItem != true) {
                                        isCompleted = C4TTreeNodeIsCompleted.False;
                                    }
                                    // When awarded per item, only mandatory criteria (mandatory
                                    // equal to 1) with a zero unit price make the envelope
                                    // incomplete; optional items may stay unpriced.
                                    if (criterion.getUnit_price().doubleValue() == 0.0 && criterion.getMandatory().intValue() == 1 && awardedPerItem == true) {
                                        isCompleted = C4TTreeNodeIsCompleted.False;
                                    }

                                    break;
                            }
                        }
                    } else {
                        // Each node here is cast to C4TCriterion, so a financial envelope may hold
                        // only criteria, not sections. Prices are grouped into one C4TYear per
                        // price position, and that group collects the matching prices, VATs and
                        // taxes of every criterion.
                        if (en.getNodes() != null && !en.getNodes().isEmpty()) {
                            hasCriterions = C4TTreeNodeHasCriterions.True;
                            // The number of years only sets the list's starting capacity; the list
                            // itself grows from the first criterion's prices.
                            List<C4TYear> years = new ArrayList<C4TYear>(en.getNumOfYears().intValue());
                            int criterionIndex = 0, yearIndex = 0;
                            C4TCriterion criterion = null;
                            C4TYear year = null;

                            for (C4TSectionComponent comp : en.getNodes()) {
                                criterion = (C4TCriterion) comp;
                                if (lotId != null) {
                                    criterion.setLotId(lotId);
                                }
                                criterion.setEnvelopeType(en.getType());
                                criterion.setEnvelopeId(en.getId());
                                // yearIndex restarts for each criterion because years are matched
                                // by the position of a price in the criterion's price list, not by
                                // a lookup on the year value.
                                yearIndex = 0;

                                // prices
                                for (C4TPrice price : criterion.getPrices()) {
                                    price.setCriterionLabel(criterion.getLabel());

                                    // new year section
                                    if (criterionIndex == 0) {
                                        year = new C4TYear();
                                        // A non-mandatory first criterion leaves the year
                                        // complete; a mandatory one makes it complete only if some
                                        // measure holds a value other than null, "", "0" or "0.0".
                                        year.setCompleted(true);
                                        year.setPosition(yearIndex);
                                        year.setYear(price.getYear());

                                        restartFirstCheck: {
                                            if (criterion.getMandatory() != null && criterion.getMandatory().intValue() > 0) {
                                                year.setCompleted(false);

                                                List<C4TMeasure> measures = price.getMeasures();
                                                for (C4TMeasure measure : measures) {
                                                    if (measure.getValue() == null || measure.getValue().equals("")
                                                                    || measure.getValue().equals("0")
                                                                    || measure.getValue().equals("0.0")) {

                                                    } else {
                                                        year.setCompleted(true);
                                                        // Leaving the labeled block stops the measure scan
                                                        // at the first filled measure, so the year stays
                                                        // complete.
                                                        break restartFirstCheck;
                                                    }
                                                }
                                            }

                                        }
                                        List<C4TPrice> prices = new ArrayList<C4TPrice>();
                                        prices.add(price);
                                        year.setCriterionPrices(prices);
                                        years.add(year);
                                    }
                                    // existing year section
                                    else {
                                        year = years.get(yearIndex);

                                        restartOtherCheck: {
                                            // A year already marked incomplete is not checked
                                            // again, so one empty mandatory criterion keeps the
                                            // year incomplete whatever later criteria hold.
                                            if (criterion.getMandatory() != null && criterion.getMandatory().intValue() > 0 && year.isCompleted()) {
                                                // A year that is still complete is reset to
                                                // incomplete before checking, so the year's flag
                                                // stays complete only if every mandatory criterion
                                                // at that position has a value.
                                                year.setCompleted(false);
                                                List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
                                                measures = price.getMeasures();
                                                for (C4TMeasure measure : measures) {
                                                    if (measure.getValue() == null || measure.getValue().equals("")
                                                                    || measure.getValue().equals("0")
                                                                    || measure.getValue().equals("0.0")) {

                                                    } else {
                                                        year.setCompleted(true);
                                                        break restartOtherCheck;
                                                    }
                                                }
                                            }
                                        }

                                        // A price joins the year group only when its year value
                                        // matches the group's year; a price whose year differs at
                                        // the same position is left out of the grouping.
                                        if (year.getYear().intValue() == price.getYear().intValue()) {
                                            year.getCriterionPrices().add(price);
                                        }
                                    }
                                    yearIndex++;
                                }

                                // VAT
                                if (en.getVatAllowed()) {
                                    // VATs and taxes are matched to the year groups by position in
                                    // the same way as prices, so the groups must already exist
                                    // from the price loop of the first criterion.
                                    yearIndex = 0;
                                    for (C4TVat vat : criterion.getVats()) {
                                        year = years.get(yearIndex);

                                        // new year section
                                        if (criterionIndex == 0) {
                                            List<C4TVat> vats = new ArrayList<C4TVat>();
                                            vats.add(vat);
                                            year.setCriterionVats(vats);
                                        }
                                        // existing year section
                                        else {
                                            if (year.getYear().intValue() == vat.getYear().intValue()) {
                                                year.getCriterionVats().add(vat);
                                            }
                                        }
                                        yearIndex++;
                                    }
                                }

                                // TAX
                                if (en.getTaxAllowed()) {
                                    yearIndex = 0;
                                    for (C4TTax tax : criterion.getTaxes()) {
                                        year = years.get(yearIndex);

                                        // new year section
                                        if (criterionIndex == 0) {
                                            List<C4TTax> taxes = new ArrayList<C4TTax>();
                                            taxes.add(tax);
                                            year.setCriterionTaxes(taxes);
                                        }
                                        // existing year section
                                        else {
                                            if (year.getYear().intValue() == tax.getYear().intValue()) {
                                                year.getCriterionTaxes().add(tax);
                                            }
                                        }
                                        yearIndex++;
                                    }
                                }

                                criterionIndex++;
                            }

                            // The envelope counts as complete here only if every year group is
                            // complete; with no year groups it stays true.
                            boolean completed = true;
                            for (C4TYear yearN : years) {
                                C4TTreeNode yearNode = new C4TTreeNode(yearN);
                                completed = completed && yearN.isCompleted();
                                
                                // Year nodes are shown only when present-value calculation is
                                // enabled; each then reports criteria and its own completeness.
                                if(en.getPresentValueCalc()){
                                C4TTreeNodeState yearstate = new C4TTreeNodeState(
                                                JTreeC4TCompopnentType.C4TYear,
                                                C4TTreeNodeHasCriterions.True,
                                                yearN.isCompleted() ? C4TTreeNodeIsCompleted.True : C4TTreeNodeIsCompleted.False);
                                yearNode.setState(yearstate);
                                enNode.add(yearNode);
                                }
                            }

                            // For this branch the flag set here is replaced by the result of the
                            // mandatory-criterion scan that follows.
                            if (completed) {
                                isCompleted = C4TTreeNodeIsCompleted.True;
                            } else {
                                isCompleted = C4TTreeNodeIsCompleted.False;
                            }
                        }

                        C4TTreeNodeState rs = new C4TTreeNodeState(JTreeC4TCompopnentType.C4TEnvelope, hasCriterions,
                                C4TTreeNodeIsCompleted.NotSupported);
                        // A mandatory criterion (mandatory equal to 1) counts as filled when any
                        // measure in any of its prices holds a value above zero. If a mandatory
                        // attachment is required, a null or empty relevant document also makes the
                        // envelope incomplete.
                        boolean isCompletedEnvelope = true;
                        for (C4TSectionComponent sc : en.getNodes()) {
                            C4TCriterion crit = (C4TCriterion) sc;
                            // Each node is cast to C4TCriterion again, and mandatory must be
                            // non-null here, unlike the null-checked mandatory tests in the year
                            // loop.
                            if (crit.getMandatory().intValue() == 1) {
                                boolean isCompletedCriterion = false;
                                for (C4TPrice price : crit.getPrices()) {
                                    List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
                                    measures = price.getMeasures();
                                    for (C4TMeasure measure : measures) {
                                        if (measure.getValue() != null && measure.getValue().getValue() > 0.0) {
                                            isCompletedCriterion = true;
                                            // The break only leaves the measure loop of the
                                            // current price; the remaining prices are still
                                            // scanned, which does not change a criterion already
                                            // found filled.
                                            break;
                                        }
                                    }
                                }
                                if (!isCompletedCriterion) {
                                    isCompletedEnvelope = false;
                                }
                                if (crit.getMandatorytAttachment() != null && crit.getMandatorytAttachment().intValue() == 1) {
                                    if (crit.getRelevantDoc() == null || crit.getRelevantDoc().equals("")) {
                                        isCompletedEnvelope = false;
                                    }
                                }

                            }
                        }
                        // This flag decides the completeness of a financial envelope that is not
                        // multi-item within a lot.
                        if (isCompletedEnvelope) {
                            isCompleted = C4TTreeNodeIsCompleted.True;
                        } else {
                            isCompleted = C4TTreeNodeIsCompleted.False;
                        }
                    }
                }
            }

            // The envelope node gets its final flags and is attached under the root in envelope
            // order.
            C4TTreeNodeState state = new C4TTreeNodeState(JTreeC4TCompopnentType.C4TEnvelope, hasCriterions,
                            isCompleted);
            enNode.setState(state);
            root.add(enNode);

            // Only True is copied, so once any envelope has criteria the lot keeps True; False and
            // NotSupported leave the aggregate unchanged.
            switch (hasCriterions) {
                case True:
                    hasCriterionsRoot = hasCriterions;
                    break;
            }

            switch (isCompleted) {
                case False:
                    isCompletedRoot = C4TTreeNodeIsCompleted.False;
                    break;
            }
        }
        // Defaults to the body's NotSupported state; only a lot root receives the aggregated
        // flags, so a body root drops them.
        C4TTreeNodeState rootState = new C4TTreeNodeState(JTreeC4TCompopnentType.C4TBody, C4TTreeNodeHasCriterions.NotSupported,
                        C4TTreeNodeIsCompleted.NotSupported);
        switch (rootType) {
            case C4TLot:
                rootState = new C4TTreeNodeState(JTreeC4TCompopnentType.C4TLot, hasCriterionsRoot, isCompletedRoot);
                break;
        }
        root.setState(rootState);

        return root;
    }

    /**
     * Recursively adds the components of one section under root, stamps envelope and lot context
     * on each criterion, and sets root's state and criterion counts. For three direct criteria of
     * which two are completed, the stats become (3, 2) and the state is incomplete. The counts
     * cover only criteria directly in this section, not those in nested sections. With null or
     * empty input, root is returned unchanged and no state is set.
     */
    public static C4TTreeNode createNodes(List<C4TSectionComponent> sections, C4TTreeNode root, String sectionType, Long envelopeId, String lotId) {
        if (sections != null && sections.size() > 0) {
            // sort the nodes and create a tree node per component
            C4TTreeNodeIsCompleted isCompleted = C4TTreeNodeIsCompleted.True;
            C4TTreeNodeHasCriterions hasCriterions = C4TTreeNodeHasCriterions.False;
            int criterionNumber = 0;
            int criterionCompleted = 0;
            // Sorting changes the section's own node list, so the model order matches the tree
            // order.
            Collections.sort(sections);
            for (C4TSectionComponent sc : sections) {
                switch (sc.getJType()) {
                    case C4TCriterion:
                        criterionNumber++;
                        C4TCriterion criterion = (C4TCriterion) sc;
                        // The section type is also stored as the criterion's envelope type, as the
                        // envelope-level code does with the envelope type.
                        criterion.setEnvelopeType(sectionType);
                        criterion.setEnvelopeId(envelopeId);
                        criterion.setLotId(lotId);
                        criterion.setSectionType(sectionType);
                        boolean isFromCertifictate = false;
                        Object usrObject = root.getUserObject();
                        // Criteria inside a section that uses a certificate always count as
                        // completed, whatever their values.
                        if (usrObject != null && ((usrObject instanceof C4TSection) && ((C4TSection) usrObject).isUseCertificate())) {
                            isFromCertifictate = true;
                        }
                        // Same attachment rule as at envelope level: the file size is stored only
                        // when the value is non-empty and the file exists.
                        if (criterion.getType().equalsIgnoreCase("FILE")) {
                            if (criterion.getValue() != null && criterion.getValue().length() != 0) {
                                String absoluteAttachmentPath = FileUtils.makeAbsoluteAttachmentPath(criterion);
                                File attachment = new File(absoluteAttachmentPath);
                                if (attachment != null && attachment.exists()) {
                                    criterion.setFileSize(attachment.length());
                                }
                            }
                        }

                        // The counter and the flag move together: each criterion either raises the
                        // completed count or marks the section incomplete.
                        if (isFromCertifictate || C4TXStreamUtil.isCriterionCompleted(criterion)) {
                            criterionCompleted++;
                        } else {
                            isCompleted = C4TTreeNodeIsCompleted.False;
                        }
                        hasCriterions = C4TTreeNodeHasCriterions.True;
                        break;
                    case C4TSection:
                        C4TSection c4tSec = (C4TSection) sc;
                        c4tSec.setType(sectionType);
                        C4TTreeNode grandpa = new C4TTreeNode(c4tSec);

                        if (!(c4tSec.getNodes().isEmpty())) {
                            // The nested section inherits the parent's envelope id and lot id, and
                            // its type is the one just set from the parent.
                            grandpa = createNodes(c4tSec.getNodes(), grandpa, c4tSec.getType(), envelopeId, lotId);
                        }

                        C4TTreeNodeState childState = grandpa.getState();
                        boolean isUseCertificate = c4tSec.isUseCertificate();
                        if (!isUseCertificate) {
                            switch (childState.getIsCompleted()) {
                                case False:
                                    isCompleted = C4TTreeNodeIsCompleted.False;
                                    break;
                            }
                        } else {
                            // Same rule as at envelope level: a certificate section never marks
                            // this section incomplete, and it keeps any incompleteness from its
                            // siblings.
                        }

                        // A nested section marks this section as having criteria even when it is
                        // empty.
                        hasCriterions = C4TTreeNodeHasCriterions.True;
                        root.add(grandpa);
                        break;
                }
            }
            // The flags cover direct criteria and non-certificate nested sections; the counts
            // cover only direct criteria.
            C4TTreeNodeState state = new C4TTreeNodeState(JTreeC4TCompopnentType.C4TSection, hasCriterions, isCompleted);
            root.setState(state);
            root.setCriterinsStats(criterionNumber, criterionCompleted);
        }

        return root;
    }

    /**
     * Propagates a value to criteria with a given master id.
     * 
     * @param root
     * @param masterId
     * @param value
     */
    public static void propagateTextValueToCriteria(C4TTreeNode root, BigInteger masterId,
                    String value) {

        // A null master id matches nothing, so the tree is not searched at all.
        if (masterId == null) {
            return;
        }

        // The matching criteria are model objects, so the new value is visible through every tree
        // node that holds them.
        List<C4TCriterion> criteriaToChange = findCriterion(root, masterId);

        for (C4TCriterion criterion : criteriaToChange) {
            criterion.setValue(value);
        }
    }

    /**
     * Propagates a date "from" value to criteria with a given master id.
     * 
     * @param root
     * @param masterId
     * @param value
     */
    public static void propagateDateRangeFromValueToCriteria(C4TTreeNode root, BigInteger masterId,
                    Date value) {

        // Each matched criterion must already have a date1 object, because only its value is
        // replaced.
        if (masterId == null) {
            return;
        }

        List<C4TCriterion> criteriaToChange = findCriterion(root, masterId);

        for (C4TCriterion criterion : criteriaToChange) {
            criterion.getDate1().setValue(value);
        }
    }

    /**
     * Propagates a date "to" value to criteria with a given master id.
     * 
     * @param root
     * @param masterId
     * @param value
     */
    public static void propagateDateRangeToValueToCriteria(C4TTreeNode root, BigInteger masterId,
                    Date value) {

        if (masterId == null) {
            return;
        }
        // Each matched criterion must already have a date2 object; only its value is set.
        List<C4TCriterion> criteriaToChange = findCriterion(root, masterId);

        for (C4TCriterion criterion : criteriaToChange) {
            criterion.getDate2().setValue(value);
        }
    }

    /**
     * Collects every criterion with the given master id under the root's direct lot and envelope
     * children, searching the model objects' node lists rather than the tree nodes. Children of
     * any other type are ignored, and an empty list is returned when nothing matches.
     */
    protected static List<C4TCriterion> findCriterion(C4TTreeNode root, BigInteger masterId) {

        List<C4TCriterion> result = new ArrayList<C4TCriterion>();
        Enumeration<C4TTreeNode> children = root.children();

        while (children.hasMoreElements()) {
            C4TTreeNode element = children.nextElement();

            if (element.getUserObject() instanceof C4TLot) {
                // For a lot, all of the lot's envelopes are searched through the lot's own node
                // list.
                JTreeC4TComponentUtils.findCriterionThroughEnvelopes(result, masterId, ((C4TLot) element.getUserObject()).getNodes());
            }
            if (element.getUserObject() instanceof C4TEnvelope) {
                // A single envelope is wrapped in a list so the same envelope walker can be
                // reused.
                List<C4TEnvelope> list = new ArrayList<C4TEnvelope>();
                list.add((C4TEnvelope) element.getUserObject());
                JTreeC4TComponentUtils.findCriterionThroughEnvelopes(result, masterId, list);
            }

        }
        return result;
    }

    protected static void findCriterionThroughEnvelopes(List<C4TCriterion> resultList, BigInteger masterId,
                    List<C4TEnvelope> envelopes) {
        for (C4TEnvelope envelope : envelopes) {
            // Envelopes with a null node list are skipped; this also reaches criteria placed
            // directly in financial envelopes.
            if (envelope.getNodes() != null) {
                for (C4TSectionComponent section : envelope.getNodes()) {
                    findCriterionThroughSections(resultList, section, masterId);
                }
            }
        }
    }

    /**
     * Depth-first search of one component: a matching criterion is added, and a section is
     * searched through all its children in order, so the results follow tree order.
     */
    protected static void findCriterionThroughSections(List<C4TCriterion> resultList, C4TSectionComponent section,
                    BigInteger masterId) {

        switch (section.getJType()) {
            case C4TCriterion:
                C4TCriterion crit = (C4TCriterion) section;
                // Criteria without a master id never match; equality uses BigInteger.equals, so
                // the values must be numerically equal.
                if (crit.getMasterId() != null && crit.getMasterId().equals(masterId)) {
                    resultList.add(crit);
                }
                break;

            case C4TSection:
                for (C4TSectionComponent sectionOrCriterion : ((C4TSection) section).getNodes()) {
                    findCriterionThroughSections(resultList, sectionOrCriterion, masterId);
                }
                break;
        }
    }
}
