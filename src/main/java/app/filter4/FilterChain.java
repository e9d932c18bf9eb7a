/*
 * Records a filter graph as a list of linear chains and runs it once per frame. beginChain or
 * startChain opens a chain with a head node. append links each new node's input 0 to the current
 * chain's last node, attach links a chosen input slot instead, and setOutput marks the final node.
 * processAll draws the chains in the order they were opened and finishes with the output node, and
 * releaseAll releases every listed node.
 */
package app.filter4;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import effect.kira.FilterBase;

// 滤镜节点构成的链表（有向图）
public class FilterChain {
    private FilterBase outputNode;
    private List lists = new ArrayList();
    private List chains = new ArrayList();
    private HashSet visited = new HashSet();
    private LinkedList currentChain;

    public FilterChain beginChain(FilterBase filter) {
        LinkedList list = new LinkedList();
        this.chains.add(list);
        list.add(filter);
        this.currentChain = list;
        return this;
    }

    /**
     * A node listed in several chains gets release called once per list, and the output node once
     * more, so release has to tolerate repeated calls.
     */
    public void releaseAll() {
        if (this.outputNode != null) {
            this.outputNode.release(); // 摧毁这个节点
        }

        if (this.chains == null) {
            return;
        }

        Iterator iterator = this.chains.iterator();

        while (iterator.hasNext()) {
            List localLL = (LinkedList) iterator.next();
            Iterator nodes = localLL.iterator();
            while (nodes.hasNext()) {
                ((FilterBase) nodes.next()).release();
            }
            localLL.clear();
        }

        this.chains.clear();
    }

    public void setOutput(FilterBase fb) {
        // Needs a chain opened first; otherwise currentChain is null and this call throws.
        FilterBase localFB = (FilterBase) this.currentChain.getLast();
        this.outputNode = fb;
        fb.setInput(0, localFB);
    }

    public FilterChain append(FilterBase fb) {
        FilterBase localFB = null;

        try {
            // Before any chain is opened, currentChain is null: the exception is caught, printed,
            // and nothing is added.
            localFB = (FilterBase) this.currentChain.getLast();
        } catch (Exception e) {
            e.printStackTrace();
            return this;
        }

        this.currentChain.add(fb);
        fb.setInput(0, localFB);
        return this;
    }

    public FilterChain attach(FilterBase fb, int index) {
        FilterBase localFB = null;

        try {
            localFB = (FilterBase) this.currentChain.getLast();
        } catch (Exception e) {
            e.printStackTrace();
            return this;
        }
        this.currentChain.add(fb);
        fb.setInput(index, localFB);
        return this;
    }

    public int processAll(float adv) {
        Iterator iterator = this.chains.iterator();

        LinkedList localLinkedList;

        int i;

        while (iterator.hasNext()) {
            localLinkedList = (LinkedList) iterator.next();

            // Each chain's last node is skipped here, so it draws only from a later chain where it
            // is not last, or as the output node below. The visited set keeps a node listed in
            // several chains to one draw per frame.
            for (i = 0; i < localLinkedList.size() - 1; ++i) {
                if (!this.visited.contains(localLinkedList.get(i))) {
                    ((FilterBase) localLinkedList.get(i)).update(adv);
                    ((FilterBase) localLinkedList.get(i)).draw();
                    this.visited.add(localLinkedList.get(i));
                }
            }
        }

        // Cleared so the next frame starts with no node marked as visited. The output node must
        // have been set by setOutput, or the next line throws.
        this.visited.clear();
        this.outputNode.update(adv);
        return this.outputNode.draw();
    }

    public FilterChain startChain(FilterBase fb) {
        LinkedList localLinkedList = new LinkedList();
        this.chains.add(localLinkedList);
        localLinkedList.add(fb);
        this.currentChain = localLinkedList;
        return this;
    }
}
