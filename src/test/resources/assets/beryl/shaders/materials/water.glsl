// Stands ahead of Beryl's water.glsl on the unit tests' class path: its SSR call is written otherwise.
vec3 waterColor(vec3 fragPos, vec3 skyColor)
{
    return ssr(fragPos, reflect(normalize(fragPos), vec3(0.0, 1.0, 0.0)), skyColor);
}
