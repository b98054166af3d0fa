// Stand-in for Distant Horizons: what a render event tells its handlers of the render.
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

public class DhApiRenderParam {
}
