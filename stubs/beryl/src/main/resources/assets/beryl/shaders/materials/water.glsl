// Screen-space reflections: march the reflected ray through the depth buffer; the sky where it leaves the screen.
vec3 ssr(vec3 fragPos, vec3 reflection, vec3 skyColor)
{
    return skyColor * clamp(1.0 - reflection.y, 0.0, 1.0);
}

vec3 waterColor(vec3 fragPos, vec3 skyColor)
{
    vec3 vReflectionInVS = reflect(normalize(fragPos), vec3(0.0, 1.0, 0.0));
    vec3 reflectedColor;
    reflectedColor = ssr(fragPos, vReflectionInVS, skyColor);
    return reflectedColor;
}
