// Stands in for the host platform: a tree of nodes with one focused node.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final List<TreeNode> nodes = new ArrayList<>();
    private final Set<String> expandedIds = new HashSet<>();
    private TreeNode focusNode;

    public TreeView(String key) {
        super(key);
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickListeners.add(listener);
    }

    public void deleteAllNodes() {
        nodes.clear();
        expandedIds.clear();
        focusNode = null;
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public void addNodes(List<TreeNode> nodes) {
        this.nodes.addAll(nodes);
    }

    public void focusNode(TreeNode node) {
        focusNode = node;
    }

    public void expand(String nodeId) {
        expandedIds.add(nodeId);
    }

    /** Expands the node and its parents so that it can be seen. */
    public void showNode(String nodeId) {
        for (TreeNode node = find(nodeId); node != null; node = find(node.getParentid())) {
            expandedIds.add(node.getId());
        }
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public TreeNode getFocusNode() {
        return focusNode;
    }

    public boolean isExpanded(String nodeId) {
        return expandedIds.contains(nodeId);
    }

    /** Host side: a user clicks the node. */
    public void click(String nodeId) {
        TreeNode node = find(nodeId);
        for (TreeNodeClickListener listener : clickListeners) {
            listener.treeNodeClick(new TreeNodeEvent(this, node.getParentid(), node.getId()));
        }
    }

    private TreeNode find(String nodeId) {
        for (TreeNode node : nodes) {
            if (node.getId().equals(nodeId)) {
                return node;
            }
        }
        return null;
    }
}
