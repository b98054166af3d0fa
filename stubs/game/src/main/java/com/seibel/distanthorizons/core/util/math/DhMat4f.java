// Stand-in for Distant Horizons: its own 4x4 matrix.
package com.seibel.distanthorizons.core.util.math;

import com.seibel.distanthorizons.api.objects.math.DhApiMat4f;

public class DhMat4f extends DhApiMat4f {
}
