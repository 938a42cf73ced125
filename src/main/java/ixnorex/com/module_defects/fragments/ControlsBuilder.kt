/*
 * Turns a list of defect action item descriptors into input controls for a form hosted by a
 * fragment. buildControls copies and sorts the items and picks a title for each one. It then runs
 * every item through a chain of independent type checks, and each match builds one control from
 * the item, the fragment's activity and the title. Most controls pass through
 * addControlToViewAndControlsArray, which appends the control to the shared customControls list
 * and adds its view to fieldsLayout. Inspection and passport controls are only appended to the
 * list. The caller supplies both the list and the layout, so it sees every control added here.
 */
package ixnorex.com.module_defects.fragments

import android.app.Activity
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

import ixnorex.com.module_defects.constants.ItemTypes
import ixnorex.com.module_defects.constants.L11CollectionType
import ixnorex.com.module_defects.controls.ComboBoxControl
import ixnorex.com.module_defects.controls.CustomControl
import ixnorex.com.module_defects.controls.EditTextControl
import ixnorex.com.module_defects.controls.ExternalRfidEditTextControl
import ixnorex.com.module_defects.controls.InspectionControl
import ixnorex.com.module_defects.controls.L11CollectionsCustomTypeListControl
import ixnorex.com.module_defects.controls.L11CollectionsListControl
import ixnorex.com.module_defects.controls.L12CollectionsListControl
import ixnorex.com.module_defects.controls.ListControl
import ixnorex.com.module_defects.controls.PassportControl
import ixnorex.com.module_defects.controls.PhotoControl
import ixnorex.com.module_defects.controls.passport_containers.PCAddressEditTextControl
import ixnorex.com.module_defects.controls.passport_containers.PCFrequencyEditTextControl
import ixnorex.com.module_defects.controls.passport_containers.PCListControl
import ixnorex.com.module_defects.controls.passport_containers.PCUserIdTextControl
import ixnorex.com.module_defects.controls.passport_containers.list.PCConstructionsComboBoxControl
import ixnorex.com.module_defects.controls.passport_containers.list.PCConstructionsListControl
import ixnorex.com.module_defects.controls.passport_containers.list.PCOrderersComboBoxControl
import ixnorex.com.module_defects.controls.passport_containers.list.PCOrderersListControl
import ixnorex.com.module_defects.controls.passport_containers.list.PCOwnersComboBoxControl
import ixnorex.com.module_defects.controls.passport_containers.list.PCOwnersListControl
import ixnorex.com.module_defects.controls.passport_containers.list.PCPlacementsComboBoxControl
import ixnorex.com.module_defects.controls.passport_containers.list.PCPlacementsListControl
import ixnorex.com.module_defects.controls.passport_containers.list.PCStatesComboBoxControl
import ixnorex.com.module_defects.controls.passport_containers.list.PCStatesListControl
import ixnorex.com.module_defects.controls.passport_containers.list.PCVolumesComboBoxControl
import ixnorex.com.module_defects.controls.passport_containers.list.PCVolumesListControl
import ixnorex.com.module_defects.models.DefActionItem

/**
 * The controls list and the layout are stored as the same references the caller passed in, so
 * building controls changes the caller's objects. The fragment is kept typed as a plain Fragment,
 * so only Fragment members are reached through it.
 */
class ControlsBuilder(hostingFragment: MainFragment, defActionItems: List<DefActionItem>, customControls: MutableList<CustomControl>, fieldsLayout: LinearLayout) {

	/**
	 * Receives every control created, in creation order, including controls that have no view in
	 * the layout.
	 */
	private val customControls: MutableList<CustomControl> = customControls
	/**
	 * Gets a child view only for controls added through addControlToViewAndControlsArray. Its
	 * children can therefore be fewer than the entries in customControls, and a list index need
	 * not match a child index.
	 */
	private val fieldsLayout: LinearLayout
	/**
	 * Used only as the source of the activity for each control. requireActivity throws
	 * IllegalStateException when the fragment is not attached, while getActivity returns null in
	 * that case.
	 */
	private val hostingFragment: Fragment

	init {
		this.hostingFragment = hostingFragment
		this.fieldsLayout = fieldsLayout
	}

	/**
	 * Nothing is cleared before building, so a second call appends another full set of controls
	 * and views. An empty item list adds nothing. The input is copied before sorting, so the
	 * caller's list keeps its order.
	 */
	fun buildControls(defActionItems: List<DefActionItem>) {
		// controls are created in ascending Order of the items
		var sortedDefItems: List<DefActionItem> = ArrayList(defActionItems)
		// Collections.sort is stable, so items with equal Order keep their input order. For
		// example, Orders [3, 1a, 1b] become [1a, 1b, 3].
		Collections.sort(sortedDefItems, object : Comparator<DefActionItem> {
			override fun compare(first: DefActionItem, second: DefActionItem): Int {
				return first.Order - second.Order
			}
		})
		// The checks below are separate ifs, not an else-if chain. An item matching several
		// conditions gets one control per match, in the order the checks appear. An item matching
		// none is skipped without any error.
		for (checkItem in sortedDefItems) {
			// The custom Name wins only when it is non-null and non-empty. A Name of "" or null
			// falls back to DefaultItemName, while a Name of "Depth" becomes the title "Depth".
			var title: String = checkItem.DefActionItemType_2.DefaultItemName
			if (checkItem.Name != null && !checkItem.Name.isEmpty()) {
				title = checkItem.Name
			}
			//string controls
			if (checkItem.IdActionItemType == ItemTypes.Text || checkItem.DefActionItemType_2.IdActionItemType == ItemTypes.DefectDescription) {
				// Text is tested on the item's own IdActionItemType, but DefectDescription is
				// tested on the id from DefActionItemType_2. Either match creates the same
				// EditTextControl.
				createTextControl(checkItem, title)
			}
			//editListControls
			if(checkItem.DefActionItemType_2.IdActionItemType == ItemTypes.List
					|| checkItem.DefActionItemType_2.IdActionItemType == ItemTypes.ListDefectDirectionType
					|| checkItem.DefActionItemType_2.IdActionItemType == ItemTypes.ListDefectEmergencyLevel
					|| checkItem.DefActionItemType_2.IdActionItemType == ItemTypes.ListDefectStatus
					|| checkItem.DefActionItemType_2.IdActionItemType == ItemTypes.ListDefectType
					|| checkItem.DefActionItemType_2.IdActionItemType == ItemTypes.ListDefectLengthMeters) {
				// The list family is tested on DefActionItemType_2's type id, unlike the combo box
				// family below, which is tested on the item's own type id.
				createListControl(checkItem, title)
			}
			if (checkItem.IdActionItemType == ItemTypes.ComboBox
				||	checkItem.IdActionItemType == ItemTypes.ComboBoxDefectDirectionType
				|| checkItem.IdActionItemType == ItemTypes.ComboBoxDefectEmergencyLevel
				|| checkItem.IdActionItemType == ItemTypes.ComboBoxDefectStatus
				|| checkItem.IdActionItemType == ItemTypes.ComboBoxDefectLengthMeters
				|| checkItem.IdActionItemType == ItemTypes.ComboBoxDefectType
			) {
				// Each of the six combo box variants builds the same generic ComboBoxControl. The
				// variant is not passed on here, so any difference must come from the item itself.
				createComboboxControl(checkItem, title)
			}
			if (checkItem.IdActionItemType == ItemTypes.ListL11Collection) {
				createL11ListControl(checkItem, title)
			}
			if (checkItem.IdActionItemType == ItemTypes.ListL11CollectionCustomType) {
				// Built inline rather than through a create helper, but it still gets both a list
				// entry and a view.
				val listControl = L11CollectionsCustomTypeListControl(checkItem, hostingFragment.requireActivity(), title)
				addControlToViewAndControlsArray(listControl)
			}
			if (checkItem.IdActionItemType == ItemTypes.ComboBoxL11Collection) {
				// The combo box variant builds exactly the same L11CollectionsListControl, with a
				// null collection type, as the ListL11Collection check above.
				createL11ListControl(checkItem, title)
			}
			// The dustbin types pass the dustbin collection type, the litter bin types the litter bin
			// one, and the plain L11 types pass null.
			if (checkItem.IdActionItemType == ItemTypes.ListL11CollectionDustbin) {
				createL11ListControl(checkItem, L11CollectionType.Dustbin, title)
			}
			if (checkItem.IdActionItemType == ItemTypes.ComboBoxL11CollectionDustbin) {
				createL11ListControl(checkItem, L11CollectionType.Dustbin, title)
			}
			if (checkItem.IdActionItemType == ItemTypes.ListL11CollectionLitterBin) {
				createL11ListControl(checkItem, L11CollectionType.LitterBin, title)
			}
			if (checkItem.IdActionItemType == ItemTypes.ListL12Work) {
				// This check sits between the dustbin and litter bin checks. Its position only
				// matters for ordering when one item matches more than one check.
				createL12ListControl(checkItem, title)
			}
			if (checkItem.IdActionItemType == ItemTypes.ComboBoxL11CollectionLitterBin) {
				createL11ListControl(checkItem, L11CollectionType.LitterBin, title)
			}
			if (checkItem.IdActionItemType == ItemTypes.Photo) {
				// The photo control is the only one that also receives the hosting fragment
				// itself, through createPhotoControl.
				createPhotoControl(checkItem, title)
			}
			if (checkItem.IdActionItemType == ItemTypes.Inspection) {
				// Adds a list entry but no view; see createInspectionControl.
				createInspectionControl(checkItem, title)
			}
			if (checkItem.IdActionItemType == ItemTypes.Passport) {
				// Adds a list entry but no view; see createPassportControl.
				createPassportControl(checkItem, title)
			}
			if (checkItem.IdActionItemType == ItemTypes.PassportContainersList) {
				createPCControl(checkItem, title)
			}
			if (checkItem.IdActionItemType == ItemTypes.PassportContainersConstructionList) {
				createPCConstructionControl(checkItem, title)
			}
			if (checkItem.IdActionItemType == ItemTypes.PassportContainersPlacementsList) {
				createPCPlacementsControl(checkItem, title)
			}
			if (checkItem.IdActionItemType == ItemTypes.PassportContainersVolumesList) {
				createPCVolumesControl(checkItem, title)
			}
			if (checkItem.IdActionItemType == ItemTypes.PassportContainersStatesList) {
				createPCStatesControl(checkItem, title)
			}
			if (checkItem.IdActionItemType == ItemTypes.PassportContainersOwnersList) {
				createPCOwnersControl(checkItem, title)
			}
			if (checkItem.IdActionItemType == ItemTypes.PassportContainersOrdersList) {
				createPCOrdersControl(checkItem, title)
			}
			if (checkItem.IdActionItemType == ItemTypes.PassportContainersUserId) {
				createPCUserIdControl(checkItem, title)
			}
			if (checkItem.IdActionItemType == ItemTypes.PassportContainersUsualFrequency) {
				createPCUsualFrequencyControl(checkItem, title)
			}

			if (checkItem.IdActionItemType == ItemTypes.PassportContainersConstructionComboBox) {
				// The passport container combo box variants are built inline, with
				// requireActivity, and each gets a view like its list counterpart.
				val control = PCConstructionsComboBoxControl(checkItem, hostingFragment.requireActivity(), title)
				addControlToViewAndControlsArray(control)
			}
			if (checkItem.IdActionItemType == ItemTypes.PassportContainersPlacementsComboBox) {
				val control = PCPlacementsComboBoxControl(checkItem, hostingFragment.requireActivity(), title)
				addControlToViewAndControlsArray(control)
			}
			if (checkItem.IdActionItemType == ItemTypes.PassportContainersVolumesComboBox) {
				val control = PCVolumesComboBoxControl(checkItem, hostingFragment.requireActivity(), title)
				addControlToViewAndControlsArray(control)
			}
			if (checkItem.IdActionItemType == ItemTypes.PassportContainersStatesComboBox) {
				val control = PCStatesComboBoxControl(checkItem, hostingFragment.requireActivity(), title)
				addControlToViewAndControlsArray(control)
			}
			if (checkItem.IdActionItemType == ItemTypes.PassportContainersOwnersComboBox) {
				// Owners and orderers get an extra true argument, the same value their list
				// counterparts receive in createPCOwnersControl and createPCOrdersControl.
				val control = PCOwnersComboBoxControl(checkItem, hostingFragment.requireActivity(), title, true)
				addControlToViewAndControlsArray(control)
			}
			if (checkItem.IdActionItemType == ItemTypes.PassportContainersOrdersComboBox) {
				val control = PCOrderersComboBoxControl(checkItem, hostingFragment.requireActivity(), title, true)
				addControlToViewAndControlsArray(control)
			}
			if (checkItem.IdActionItemType == ItemTypes.PassportContainersAddress) {
				val control = PCAddressEditTextControl(checkItem, hostingFragment.requireActivity(), title)
				addControlToViewAndControlsArray(control)
			}
			if (checkItem.IdActionItemType == ItemTypes.ExternalRfidScannerText) {
				// Uses requireActivity, so building fails fast with an exception when the fragment
				// is detached.
				val control = ExternalRfidEditTextControl(checkItem, hostingFragment.requireActivity(), title)
				addControlToViewAndControlsArray(control)
			}
		}
	}

	/**
	 * The only path that puts a view into fieldsLayout. The list append and addView happen
	 * together, so controls that have views keep the same relative order in both collections.
	 */
	private fun addControlToViewAndControlsArray(control: CustomControl) {
		customControls.add(control)
		// addView throws IllegalStateException if the control's view already has a parent, so each
		// control's view must be unattached when it reaches here.
		fieldsLayout.addView(control.view)
	}

	private fun createTextControl(defActionItem: DefActionItem, title: String) {
		// Uses getActivity, so a detached fragment passes null to EditTextControl instead of
		// throwing, unlike the requireActivity-based helpers.
		val control = EditTextControl(defActionItem, hostingFragment.getActivity(), title)
		addControlToViewAndControlsArray(control)
	}

	private fun createListControl(defActionItem: DefActionItem, title: String) {
		val control = ListControl(defActionItem, hostingFragment.requireActivity(), title)
		addControlToViewAndControlsArray(control)
	}

	private fun createComboboxControl(defActionItem: DefActionItem, title: String) {
		val control = ComboBoxControl(defActionItem, hostingFragment.requireActivity(), title)
		addControlToViewAndControlsArray(control)
	}

	/**
	 * Delegates with a null collection type; the Dustbin and LitterBin checks call the
	 * three-argument overload directly.
	 */
	private fun createL11ListControl(defActionItem: DefActionItem, title: String) {
		createL11ListControl(defActionItem, null, title)
	}

	/**
	 * Returns the created control, but every call in buildControls discards the returned value.
	 */
	private fun createL11ListControl(defActionItem: DefActionItem, l11CollectionTypeId: Int?, title: String): L11CollectionsListControl {
		val control = L11CollectionsListControl(defActionItem, hostingFragment.requireActivity(), title, l11CollectionTypeId)
		addControlToViewAndControlsArray(control)
		return control
	}

	private fun createL12ListControl(defActionItem: DefActionItem, title: String): L12CollectionsListControl {
		val control = L12CollectionsListControl(defActionItem, hostingFragment.requireActivity(), title)
		addControlToViewAndControlsArray(control)
		return control
	}

	private fun createPhotoControl(defActionItem: DefActionItem, title: String) {
		// Receives both the activity from getActivity, which may be null, and the fragment itself.
		val control = PhotoControl(defActionItem, hostingFragment.getActivity(), title, hostingFragment)
		addControlToViewAndControlsArray(control)
	}

	// inspection controls are kept in the controls list only, without a view
	private fun createInspectionControl(defActionItem: DefActionItem, title: String) {
		// Only appended to customControls, so it never appears in fieldsLayout and has no matching
		// child index.
		val control = InspectionControl(defActionItem, hostingFragment.getActivity(), title)
		customControls.add(control)
	}

	// passport controls are kept in the controls list only, without a view
	private fun createPassportControl(defActionItem: DefActionItem, title: String) {
		// Like the inspection control, it is kept in the list without a view and is built with
		// getActivity.
		val control = PassportControl(defActionItem, hostingFragment.getActivity(), title)
		customControls.add(control)
	}

	private fun createPCControl(defActionItem: DefActionItem, title: String) {
		val control = PCListControl(defActionItem, hostingFragment.requireActivity(), title)
		addControlToViewAndControlsArray(control)
	}

	private fun createPCConstructionControl(defActionItem: DefActionItem, title: String) {
		val control = PCConstructionsListControl(defActionItem, hostingFragment.requireActivity(), title)
		addControlToViewAndControlsArray(control)
	}

	private fun createPCPlacementsControl(defActionItem: DefActionItem, title: String) {
		val control = PCPlacementsListControl(defActionItem, hostingFragment.requireActivity(), title)
		addControlToViewAndControlsArray(control)
	}

	private fun createPCVolumesControl(defActionItem: DefActionItem, title: String) {
		val control = PCVolumesListControl(defActionItem, hostingFragment.requireActivity(), title)
		addControlToViewAndControlsArray(control)
	}

	private fun createPCStatesControl(defActionItem: DefActionItem, title: String) {
		val control = PCStatesListControl(defActionItem, hostingFragment.requireActivity(), title)
		addControlToViewAndControlsArray(control)
	}

	private fun createPCOwnersControl(defActionItem: DefActionItem, title: String) {
		// The trailing true is passed unchanged to PCOwnersListControl, matching the owners combo
		// box branch in buildControls.
		val control = PCOwnersListControl(defActionItem, hostingFragment.requireActivity(), title, true)
		addControlToViewAndControlsArray(control)
	}

	private fun createPCOrdersControl(defActionItem: DefActionItem, title: String) {
		val control = PCOrderersListControl(defActionItem, hostingFragment.requireActivity(), title, true)
		addControlToViewAndControlsArray(control)
	}

	private fun createPCUserIdControl(defActionItem: DefActionItem, title: String) {
		val control = PCUserIdTextControl(defActionItem, hostingFragment.requireActivity(), title)
		addControlToViewAndControlsArray(control)
	}

	private fun createPCUsualFrequencyControl(defActionItem: DefActionItem, title: String) {
		// Like the other passport container helpers, it uses requireActivity and adds both a list
		// entry and a view.
		val control = PCFrequencyEditTextControl(defActionItem, hostingFragment.requireActivity(), title)
		addControlToViewAndControlsArray(control)
	}

	private fun createExternalRfidControl(defActionItem: DefActionItem, title: String) {
		val control = ExternalRfidEditTextControl(defActionItem, hostingFragment.getActivity(), title)
		addControlToViewAndControlsArray(control)
	}

}
