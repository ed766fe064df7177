package com.ti.dvt.profile.views;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Extends the basic content provider and adds a root initialization method. The derived class can define a tree within the initialize method
 */
public class TreeContentProvider implements ITreeContentProvider
{

	/** The private invisible root, for all elements in the tree. */
	private TreeNode invisibleRoot;




    public void inputChanged(Viewer _viewer, Object oldInput, Object newInput)
    {
		// The old input is unregistered even when it is null; the base hooks do nothing.
		unregisterInputListener(oldInput);
		if (newInput != null)
			registerInputListener(newInput);
    }

    public void dispose()
    {
		//Nothing to dispose of
    }

    public void registerInputListener(Object newInput)
    {
    }

    public void unregisterInputListener(Object oldInput)
    {
    }

    /** Lazy initialization of the tree root */
    public Object[] getElements(Object parent)
    {
		// The root is built once and reused until invalidate() clears it. A new input through
		// inputChanged does not rebuild it.
		if (invisibleRoot == null)
		{
			//We're building the tree from scratch
			invisibleRoot = new TreeNode(null, parent);
			// Subclasses populate the tree here. The base version leaves the root empty, so the
			// first call returns an empty array.
			initialize(parent, invisibleRoot);
			return getChildren(invisibleRoot);
		}
		else
		{
			// This is an identity comparison, so only the same input object maps to the root's
			// children. Any other parent is treated as a node, and non-TreeNode objects yield no
			// children.
			if (parent == invisibleRoot.getRep())
			{
				return getChildren(invisibleRoot);
			}
			else
			{
				return getChildren(parent);
			}
		}
	}

    protected void initialize(Object parent, TreeNode root)
    {
	}

    public Object getParent(Object child)
    {
		if (child instanceof TreeNode)
		{
			return ((TreeNode) child).getParent();
		}
		return null;
	}

    public Object[] getChildren(Object parent)
    {
		if (parent instanceof TreeNode)
		{
			return ((TreeNode) parent).getChildren();
		}
		return new Object[0];
	}

    public boolean hasChildren(Object parent)
    {
		if (parent instanceof TreeNode)
		{
			return ((TreeNode) parent).hasChildren();
		}
		return false;
	}

    public void invalidate()
    {
		invisibleRoot = null;
	}

    /**
	 * @return the private invisible root
	 */
    protected TreeNode getInvisibleRoot()
    {
		return invisibleRoot;
	}

    /**
	 * Finds the internal representation of a given object in the TreeNode model for the tree
	 *
	 * @param target
	 *            the object to find in the tree
	 * @param startAt
	 *            the node to start at, may be <code>null</code> (invisible root will be used)
	 * @param recursive
	 *            to action on nested trees
	 * @return the node from the tree that contains the given target, or <code>null</code>
	 */
    public TreeNode findNode(Object target, TreeNode startAt, boolean recursive)
    {
    	if (startAt == null)
		{
    		startAt = invisibleRoot;
		}

    	if (startAt == null)
		{
    		return null;
		}

		// Matching is by reference (==), not equals. The start node itself counts, including the
		// invisible root, whose rep is the input.
		if (startAt.getRep() == target)
		{
			return startAt;
		}
		// else look at children
		Object[] children = getChildren(startAt);
		for (int i = 0; i < children.length; i++)
		{
			// The cast requires every child to be a TreeNode.
			TreeNode n = (TreeNode) children[i];
			// A non-recursive search checks only direct children. A recursive search is
			// depth-first and returns the first match in child order.
			if (!recursive)
			{
				if (n.getRep() == target)
				{
					return n;
				}
			}
			else
			{
				TreeNode temp = findNode(target, n, recursive);
				if (temp != null)
				{
					return temp;
				}
			}
		}
		return null;
	}

    /**
	 * @param sel
	 *            a selection in the tree (from some provider)
	 * @return a list of the tree nodes in the given structured selection, each resolved to the node representation that
	 *         exists within this content provider's data model. <em>(Note: the viewer's selection may not match the selection returned here)</em>
	 */
    public ArrayList<TreeNode> findNodes(IStructuredSelection sel)
    {
		ArrayList<TreeNode> result = new ArrayList<TreeNode>();
		for (Iterator<?> iterator = sel.iterator(); iterator.hasNext();)
		{
			Object obj = iterator.next();
			if (!(obj instanceof TreeNode))
			{
				continue;
			}
			TreeNode targetNode = (TreeNode) obj;

			// Each node is resolved by its rep, so nodes from another provider map to this model's
			// node. Entries that are not TreeNodes or have no match are dropped, and with no root
			// built the list is empty.
			TreeNode n = findNode(targetNode.getRep(), invisibleRoot, true);

			if (n != null)
			{
				result.add(n);
			}
		}
		return result;
	}
}
