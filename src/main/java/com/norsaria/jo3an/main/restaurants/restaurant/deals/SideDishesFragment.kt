/*
 * Shows one side-dish group of a deal inside an OrderActivity and lets the user choose among its
 * values. The group travels as JSON in the fragment arguments, written by newInstance and parsed
 * in onCreateView; onViewCreated then casts the host activity and wires the views. Depending on
 * select_type, a MoreOptionsAdapter or a MoreRadioOptionsAdapter lists the values. Each click
 * flips status flags on the parsed object, rebuilds the list, calls the activity's calcPrice and
 * refreshes the summary line. The edited object is read back through sideDisheAfterUpdate.
 */
package com.norsaria.jo3an.main.restaurants.restaurant.deals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.orders.order.OrderActivity
import com.norsaria.jo3an.main.orders.order.adapter.MoreOptionsAdapter
import com.norsaria.jo3an.main.orders.order.adapter.MoreRadioOptionsAdapter
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DealsList
import net.cachapa.expandablelayout.ExpandableLayout

class SideDishesFragment : Fragment() {
    private lateinit var activity: OrderActivity
    private lateinit var root: View
    /**
     * The click handlers change the status flags on this object in place. It stays null until
     * onCreateView runs, or when no JSON was supplied.
     */
    private var sideDish: DealsList.Data.Dishe.SideDishe? = null

    val sideDisheAfterUpdate: DealsList.Data.Dishe.SideDishe?
        get() = sideDish

    /**
     * Called on an existing instance, but it returns a separate new fragment. The group is stored
     * under "sideDishe", the same key onCreateView reads.
     */
    fun newInstance(sideDish: DealsList.Data.Dishe.SideDishe): SideDishesFragment {
        val frag = SideDishesFragment()
        val bundle = Bundle()
        bundle.putString("sideDishe", Gson().toJson(sideDish, DealsList.Data.Dishe.SideDishe::class.java))
        frag.arguments = bundle
        return frag
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_side_dishes, container, false)
        // Gson returns null for a missing argument string, which leaves sideDish null and turns
        // every later safe call into a no-op.
        sideDish =
            Gson().fromJson(arguments?.getString("sideDishe"), DealsList.Data.Dishe.SideDishe::class.java)
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity = getActivity() as OrderActivity
        initViews()
    }

    /**
     * Empties whatever the superclass saved, so a recreated fragment rebuilds its state only from
     * the arguments bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.clear()
    }
    private fun initViews() {
        root.findViewById<TextView>(R.id.textTitle).text = sideDish?.title

        // Only the exact string "single_choice" selects the radio list; any other value, or a null
        // sideDish, gets the multi-choice list.
        if (sideDish?.select_type == "single_choice") {
            initRadioRecycler()
        } else {
            initRecycler()
        }

        root.findViewById<CardView>(R.id.containerFries).setOnClickListener {
            root.findViewById<ExpandableLayout>(R.id.containerFriesExpandable).toggle()
            // The arrow turns to 180 degrees when expanded and to 360, the same visual angle as 0,
            // when collapsed.
            if (root.findViewById<ExpandableLayout>(R.id.containerFriesExpandable).isExpanded)
                root.findViewById<ImageView>(R.id.containerFriesImage).rotation = 180F
            else
                root.findViewById<ImageView>(R.id.containerFriesImage).rotation = 360F
        }

        initText()

    }
    /**
     * Joins the titles of the selected values, each preceded by three spaces. For example, Fries
     * and Salad both selected give "   Fries   Salad", with leading spaces, and no selection gives
     * an empty line.
     */
    private fun initText()
    {
        var title = ""

        sideDish?.values?.forEach {
            if(it.status)
                title = "$title   ${it.title}"
        }
        root.findViewById<TextView>(R.id.choose).text = title
    }
    private fun initRecycler() {
        val moreOptionsAdapter =
            MoreOptionsAdapter(sideDish, activity) { position, _ ->
                changeMoreOptionStatus(position)
            }
        val linearLayoutManager = LinearLayoutManager(activity)
        root.findViewById<RecyclerView>(R.id.recycler).layoutManager = linearLayoutManager
        root.findViewById<RecyclerView>(R.id.recycler).itemAnimator = null
        root.findViewById<RecyclerView>(R.id.recycler).adapter = moreOptionsAdapter
    }
    private fun initRadioRecycler() {
        val radioOptionsAdapter =
            MoreRadioOptionsAdapter(sideDish, activity) { position, _ ->
                changeRadioOptionsStatus(position)
            }
        val linearLayoutManager = LinearLayoutManager(activity)
        root.findViewById<RecyclerView>(R.id.recycler).layoutManager = linearLayoutManager
        root.findViewById<RecyclerView>(R.id.recycler).itemAnimator = null
        root.findViewById<RecyclerView>(R.id.recycler).adapter = radioOptionsAdapter
    }
    private fun changeMoreOptionStatus(position: Int) {
        // Toggles the clicked value's flag. If the value is missing, the assignment is skipped
        // through the safe call.
        sideDish?.values?.get(position)?.status =
            !(sideDish?.values?.get(position)?.status ?: false)
        initRecycler()
        activity.calcPrice()
        initText()
    }
    private fun changeRadioOptionsStatus(position: Int) {
        // Sets true on every value whose id equals the clicked value's id and false on all others.
        // For example, with ids 1, 2 and 3, a click on position 1 leaves only id 2 selected.
        sideDish?.values?.forEach {
            it.status = (
            it.id ==
                    sideDish?.values?.get(
                        position
                    )?.id
            )
        }
        // Builds a fresh adapter over the updated flags, then calls calcPrice and refreshes the
        // summary so they run on the new selection.
        initRadioRecycler()
        activity.calcPrice()
        initText()
    }
}
