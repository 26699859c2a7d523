package unnamed

/**
 * A node of a tree list: its children follow it when the list is flattened.
 */
data class TreeNode(val name: String, val children: List<TreeNode> = emptyList())
