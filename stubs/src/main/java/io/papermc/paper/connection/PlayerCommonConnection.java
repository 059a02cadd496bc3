// Stand-in for the Paper API (not the real server): a client connection.
package io.papermc.paper.connection;

public interface PlayerCommonConnection {
}
