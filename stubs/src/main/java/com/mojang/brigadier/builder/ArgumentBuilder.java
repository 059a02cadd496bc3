// Stand-in for Brigadier (shipped by Paper, served by no registry): only the type cloud's signatures name.
package com.mojang.brigadier.builder;

/**
 * An empty interface here; Brigadier's ArgumentBuilder is an abstract class.
 */
public interface ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
}
