/*
 * Builds one Projection for every pairing of the plane, sphere and half-sphere modes with the
 * mono, side-by-side and over-under formats, then picks one of them as active on request. The
 * constructor calls create, which fills a list of nine entries in a fixed order, three formats per
 * mode. setActiveProjection relies on that order, mapping each mode and format pair to a fixed
 * list position. Each entry's own constructor generates its geometry and buffers, so all of that
 * work happens once, up front.
 */
package com.beltero.vrplayer.utils.videoprojections;

import java.util.ArrayList;

public class ProjectionFactory {

    /**
     * Order matters here: positions 0 to 2 are plane, 3 to 5 sphere and 6 to 8 half-sphere, each
     * in the order mono, side-by-side, over-under.
     */
    private ArrayList<Projection> sProjectionList;
    /**
     * Holds the last projection chosen, and stays null until setActiveProjection matches a known
     * format.
     */
    private Projection sActiveProjection;

    public ProjectionFactory()
    {
        create();
    }

    public void create() {

        // The null check makes repeated calls do nothing, so the list and its buffers are built
        // only once per factory.
        if(sProjectionList == null) {
            sProjectionList = new ArrayList<Projection>();

            // initialize the lists
            // first the plane projections

            sProjectionList.add(new PlaneProjection(GlobalOptions.PROJECTION_PLANE, GlobalOptions.MONO));
            sProjectionList.add(new PlaneProjection(GlobalOptions.PROJECTION_PLANE, GlobalOptions.SBS));
            sProjectionList.add(new PlaneProjection(GlobalOptions.PROJECTION_PLANE, GlobalOptions.OU));

            // now the spherical projections

            sProjectionList.add(new SphereProjection(GlobalOptions.PROJECTION_SPHERE, GlobalOptions.MONO));
            sProjectionList.add(new SphereProjection(GlobalOptions.PROJECTION_SPHERE, GlobalOptions.SBS));
            sProjectionList.add(new SphereProjection(GlobalOptions.PROJECTION_SPHERE, GlobalOptions.OU));

            // now the semi-spherical projections

            sProjectionList.add(new SemisphereProjection(GlobalOptions.PROJECTION_HALFSPHERE, GlobalOptions.MONO));
            sProjectionList.add(new SemisphereProjection(GlobalOptions.PROJECTION_HALFSPHERE, GlobalOptions.SBS));
            sProjectionList.add(new SemisphereProjection(GlobalOptions.PROJECTION_HALFSPHERE, GlobalOptions.OU));

        }
    }

    /**
     * Looks up the list entry for the pair; for example, sphere with side-by-side selects position
     * 4. An unrecognized mode falls back to the plane entries. An unrecognized format changes
     * nothing and returns whatever was active before, which is null if nothing has been chosen
     * yet.
     */
    public Projection setActiveProjection(int projectionMode, int format){

        switch (projectionMode) {
            case GlobalOptions.PROJECTION_PLANE:
                switch(format) {
                    case GlobalOptions.MONO:
                        sActiveProjection = sProjectionList.get(0);
                        break;
                    case GlobalOptions.SBS:
                        sActiveProjection = sProjectionList.get(1);
                        break;
                    case GlobalOptions.OU:
                        sActiveProjection = sProjectionList.get(2);
                        break;
                    default:
                        break;
                }
                break;
            case GlobalOptions.PROJECTION_SPHERE:
                switch(format) {
                    case GlobalOptions.MONO:
                        sActiveProjection = sProjectionList.get(3);
                        break;
                    case GlobalOptions.SBS:
                        sActiveProjection = sProjectionList.get(4);
                        break;
                    case GlobalOptions.OU:
                        sActiveProjection = sProjectionList.get(5);
                        break;
                    default:
                        break;
                }
                break;
            case GlobalOptions.PROJECTION_HALFSPHERE:
                switch(format) {
                    case GlobalOptions.MONO:
                        sActiveProjection = sProjectionList.get(6);
                        break;
                    case GlobalOptions.SBS:
                        sActiveProjection = sProjectionList.get(7);
                        break;
                    case GlobalOptions.OU:
                        sActiveProjection = sProjectionList.get(8);
                        break;
                    default:
                        break;
                }
                break;
            // Uses the same mapping as the plane case, so an unknown mode still yields a flat
            // projection for any known format.
            default:
                switch(format) {
                    case GlobalOptions.MONO:
                        sActiveProjection = sProjectionList.get(0);
                        break;
                    case GlobalOptions.SBS:
                        sActiveProjection = sProjectionList.get(1);
                        break;
                    case GlobalOptions.OU:
                        sActiveProjection = sProjectionList.get(2);
                        break;
                    default:
                        break;
                }
        }
        return sActiveProjection;
    }
}
