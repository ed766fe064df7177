package com.ti.dvt.profile.views;

import java.util.ArrayList;

/**
 * A node of the configurations tree. It holds the object it represents (rep), the text shown for
 * it, and its parent and children. The kind (the class of the rep, or null for the invisible root)
 * is given by the callers for reading only and is not needed by the tree.
 */
public class TreeNode
{
	private Object rep;
	private String displayText;
	private TreeNode parent;
	private ArrayList<TreeNode> children = new ArrayList<TreeNode>();

	public TreeNode(Object kind, Object rep)
	{
		this.rep = rep;
	}

	public Object getRep()
	{
		return rep;
	}

	public TreeNode getParent()
	{
		return parent;
	}

	public TreeNode[] getChildren()
	{
		return children.toArray(new TreeNode[children.size()]);
	}

	public boolean hasChildren()
	{
		return !children.isEmpty();
	}

	/**
	 * Inserts the child at the index, or appends it when the index is -1. The child's parent
	 * becomes this node.
	 */
	public void addChild(int index, TreeNode child)
	{
		if (index < 0)
			children.add(child);
		else
			children.add(index, child);
		child.parent = this;
	}

	public void removeChild(TreeNode child)
	{
		if (children.remove(child))
			child.parent = null;
	}

	/**
	 * The tree's label, which a rename updates.
	 */
	public String getDisplayText()
	{
		return displayText;
	}

	public void setDisplayText(String text)
	{
		displayText = text;
	}
}
