// Stands in for Binnie Core's managers.
package binnie;

import binnie.core.genetics.ManagerGenetics;

public class Binnie {
	public static final ManagerGenetics Genetics = new ManagerGenetics();
}
