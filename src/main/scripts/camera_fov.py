"""Camera FOV hook: widens the FOV that Camera.calculateFov returns by the Spider-Sense FOV envelope."""

import java

SpideySensesClient = java.type("com.example.spideysenses.SpideySensesClient")

# Maximum additional FOV as a fraction of the FOV at peak envelope, as in CameraMixin (private there).
MAX_FOV_GAIN = 0.12


def warp_fov(camera, fov):
    env = SpideySensesClient.fovEnvelope(camera.getPartialTickTime())
    # An idle sense leaves the FOV exactly as it is.
    if env <= SpideySensesClient.ACTIVE_THRESHOLD:
        return fov
    return fov * (1.0 + MAX_FOV_GAIN * env)
