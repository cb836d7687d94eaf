// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// student/allocateBed and student/reallocateBed: the owner gives an admitted student a free bed,
// or moves them to another one. Occupancy is Membership.bedId.
package com.lordavex.stub.server

import com.lordavex.Utility.AppConstants

object AllocationRoutes : RouteGroup {

    override fun register(server: StubServer) {
        // {FLOOR_ID_1, ROOM_ID_1, BED_ID_1, PERSON_ID, PROPERTY_ID} -> CommonResponse, for a
        // student of the hostel who has no bed.
        server.route("student/allocateBed") { req ->
            val (membership, bed) = request(req)
            if (membership.bedId != null) throw ApiError(Codes.CONFLICT, "This student already has a bed. Use re-allocate to move them.")
            membership.bedId = bed.id
            membership.updatedAt = req.state.now()
            ok(null, "Bed ${bed.name} allocated")
        }

        // Same fields -> CommonResponse: moves a student who has a bed to the free bed named.
        server.route("student/reallocateBed") { req ->
            val (membership, bed) = request(req)
            if (membership.bedId == null) throw ApiError(Codes.CONFLICT, "This student has no bed yet. Use allocate instead.")
            membership.bedId = bed.id
            membership.updatedAt = req.state.now()
            ok(null, "Bed changed to ${bed.name}")
        }
    }

    /** The student's membership in the owner's hostel and the free bed named by the request. */
    private fun request(req: Request): Pair<Membership, Bed> {
        val s = req.state
        val user = req.requireUser(AppConstants.OWNER)
        val asked = req.propertyIdParam
        if (asked != null && s.ownedProperties(user.id).none { it.id == asked }) {
            throw ApiError(Codes.FORBIDDEN, "This hostel is not yours.")
        }
        val p = req.requireProperty(user)
        val membership = s.activeMembership(req.requireInt(AppConstants.PERSON_ID, "student"), p.id)
            ?: throw ApiError(Codes.NOT_FOUND, "This student is not admitted to ${p.name}")
        val bed = s.beds[req.int(AppConstants.BED_ID_1)]?.takeIf { it.propertyId == p.id }
            ?: throw ApiError(Codes.NOT_FOUND, "Please select a bed")
        val room = s.rooms[bed.roomId]
        if (room == null || room.id != req.int(AppConstants.ROOM_ID_1) || room.floorId != req.int(AppConstants.FLOOR_ID_1)) {
            throw ApiError(Codes.BAD_REQUEST, "The bed is not in the room selected")
        }
        if (s.occupant(bed.id) != null) throw ApiError(Codes.CONFLICT, "Bed ${bed.name} is already occupied")
        return membership to bed
    }
}
