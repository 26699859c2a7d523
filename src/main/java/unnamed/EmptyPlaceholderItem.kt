/*
 * A stateless singleton list item; every use refers to the same instance.
 */
package unnamed

object EmptyPlaceholderItem : ListItem()
