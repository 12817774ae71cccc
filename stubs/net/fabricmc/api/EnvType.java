// Stand-in for the host (Fabric Loader): the two sides.
package net.fabricmc.api;

public enum EnvType { CLIENT, SERVER }
