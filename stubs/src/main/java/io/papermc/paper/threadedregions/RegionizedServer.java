// Stand-in for Folia (not the real server): present only in Folia mode; plug-ins detect Folia by this class.
package io.papermc.paper.threadedregions;

public final class RegionizedServer {
  private RegionizedServer() {
  }
}
