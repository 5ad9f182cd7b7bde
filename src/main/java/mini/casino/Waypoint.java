/*
 * Models a graph of named points with undirected links and finds the fewest-hop route between two
 * of them. register and unregister keep each link present in both nodes' sets. dijkstra walks
 * those sets with every link costing 1, so it returns the path with the fewest hops, not the
 * shortest distance. Per-node bookkeeping lives in Backtrack entries keyed by waypoint, and
 * compareTo breaks ties in the priority set.
 */
package mini.casino;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.TreeSet;

import owg.util.data.Pair;
import owg.util.euclidian.V2D;

public class Waypoint
{
	final V2D position;
	final String name;
	HashSet<Follower> followers = new HashSet<Follower>();
	HashSet<Waypoint> links = new HashSet<Waypoint>();
	public Waypoint(V2D position) { this(position, null); }
	public Waypoint(V2D position, String name)
	{
		this.position = position; this.name = name;
	}
	public String toString() { return name != null ? name : super.toString(); }
	public double distance(V2D origin) { return position.distance(origin); }
	public double direction(V2D origin) { return origin.angle(position); }
	public boolean contains(Waypoint w)
	{
		return links.contains(w);
	}
	public void register(Waypoint w)
	{
		if (!w.contains(this)) w.links.add(this);
		if (!contains(w)) links.add(w);
	}
	public int compareTo(Waypoint w)
	{
		// Reversed toString order, used only as the tie-breaker between equal distances in
		// dijkstra's queue.
		return w.toString().compareTo(toString());
	}
	public void unregister(Waypoint w) { w.links.remove(this); links.remove(w); }
	
	public static class Backtrack { Waypoint previous; int distance; boolean visited;
		public Backtrack(int distance, Waypoint previous) { this.previous = previous; this.distance = distance; visited = false; }
		public String toString() { return new StringBuilder("Backtrack(").append(visited).append(")").toString(); }
	}
	public static LinkedList<Waypoint> dijkstra(Waypoint source, Waypoint target)
	{
		// A missing endpoint returns null; a source equal to the target yields a one-element path.
		if (source == null || target == null) return null;
		HashMap<Waypoint, Backtrack> graph = new HashMap<Waypoint, Backtrack>();
		// Ordered by distance, then by waypoint, so pollFirst takes the closest unvisited node.
		TreeSet<Pair<Integer, Waypoint>> unvisited = new TreeSet<Pair<Integer, Waypoint>>((a, b) -> {
			int diff = Integer.compare(a.a, b.a);
			if (diff != 0) return diff;
			return a.b.compareTo(b.b);
			});
		graph.put(source, new Backtrack(0, null));
		unvisited.add(new Pair<Integer, Waypoint>(0, source));
		while (!unvisited.isEmpty())
		{
			Pair<Integer, Waypoint> first = unvisited.pollFirst();
			Waypoint current = first.b;
			graph.get(current).visited = true;
			if (current == target)
			{
				LinkedList<Waypoint> path = new LinkedList<Waypoint>();
				while (current != null) { path.addFirst(current); current = graph.get(current).previous; }
				return path;
			}
			for (Waypoint w : current.links)
			{
				Backtrack p = graph.get(w);
				if (p == null)
				{
					// A newly seen neighbour starts at Integer.MAX_VALUE, so the removal below
					// finds nothing and any real distance replaces it.
					p = new Backtrack(Integer.MAX_VALUE, current);
					graph.put(w, p);
				}
				if (!p.visited)
				{
					// The queue entry has to be removed under its old distance before updating,
					// because the set locates it by that key.
					unvisited.remove(new Pair<Integer, Waypoint>(p.distance, w));
					int alt = first.a + 1;
					if (alt < p.distance)
					{
						p.distance = alt;
						p.previous = current;
					}
					unvisited.add(new Pair<Integer, Waypoint>(p.distance, w));
				}
			}
		}
		// Reached when the target lies outside the source's connected component.
		return null;
	}
}
